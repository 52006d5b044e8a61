package app.common.core.ui.course;

import android.view.View;
import android.widget.Toast;

import com.fenratia.gkid.ui.course.PunchAdapter;

/**
 * "休息中": no lesson falls on today, so there is nothing to punch; a tap only says so.
 */
public class RestClick implements View.OnClickListener {
    private final PunchAdapter.CourseViewHolder holder;

    public RestClick(PunchAdapter.CourseViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(holder.itemView.getContext(), "今天没有课程，休息一下吧", Toast.LENGTH_SHORT).show();
    }
}
