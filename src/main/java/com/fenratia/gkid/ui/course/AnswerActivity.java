/*
 * Shows one homework's answers. launch puts a Homework into the Intent as a Serializable extra
 * under "homework", and onCreate reads it back. When the extra is present, updateUI passes the
 * answer URLs to the ShowView and a week/day label to the title. A click on tv_look_ok closes the
 * screen.
 */
package com.fenratia.gkid.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Homework;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.widget.ShowView;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnswerActivity extends BaseActivity {
    private static String TAG = AnswerActivity.class.getSimpleName();

    /**
     * The "homework" key must match the one read back with getSerializableExtra in onCreate.
     */
    public static void launch(Context context, Homework homework) {
        Intent intent = new Intent(context, AnswerActivity.class);
        intent.putExtra("homework", homework);
        context.startActivity(intent);
    }

    private Homework homework;
    private ShowView sv_answer;
    private TextView tv_title;
    private TextView tv_look_ok;

    @Override
    public int getLayoutId() {
        return R.layout.activity_answer;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.title_answer));

        homework = (Homework) getIntent().getSerializableExtra("homework");
        // With no extra the screen still opens, but updateUI is skipped, so it shows no answers
        // and no title.
        if (homework == null) {
            LogManager.e(TAG, "homework is empty");
            return;
        }

        updateUI(homework);
    }

    @Override
    public final void findViews() {
        super.findViews();

        sv_answer = findViewById(R.id.sv_answer);
        tv_title = findViewById(R.id.tv_title);
        tv_look_ok = findViewById(R.id.tv_look_ok);
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        // throttleFirst passes the first click and drops any others in the following second, so a
        // double tap calls finish only once.
        addDisposable(RxView.clicks(tv_look_ok)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> finish()));
    }

    private void updateUI(Homework homework) {
        List<Homework.Answer> answers = homework.getAnswers();
        // The URL array keeps the list's order; an empty answer list gives an empty array.
        String[] answerUrls = new String[answers.size()];
        for (int i = 0; i < answerUrls.length; i++) {
            answerUrls[i] = answers.get(i).getUrl();
        }
        sv_answer.setData(answerUrls);
        tv_title.setText(getWeekString(homework.getCourse_order()));
    }

    // The last six digits hold the week (three digits) followed by the day (three digits)
    private String getWeekString(int schedule_id) {
        String s = String.valueOf(schedule_id);
        // Ids shorter than seven characters give an empty title. Example: 1002003 gives week "002"
        // and day "003"; Integer.valueOf drops the leading zeros, giving "W2D3".
        if (s.length() < 7) {
            return "";
        }

        String week = "W" + Integer.valueOf(s.substring(s.length() - 6, s.length() - 3)) + "D";
        return week + Integer.valueOf(s.substring(s.length() - 3));
    }
}
