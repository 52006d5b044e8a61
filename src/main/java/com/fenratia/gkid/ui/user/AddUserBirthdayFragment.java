/*
 * Shows a date picker for the child's birthday, seeded from the shared bean, and writes every date
 * change straight back to the bean. A bean without a birthday gets one three years before now, so
 * this step always counts as completed. The picker's selection dividers are recoloured through
 * reflection on NumberPicker's private divider field.
 */
package com.fenratia.gkid.ui.user;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.fenratia.gkid.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class AddUserBirthdayFragment extends AddUserBaseFragment {

    private DatePicker datePicker;

    @Override
    public final void findViews(View view) {
        super.findViews(view);

        datePicker = view.findViewById(R.id.datePicker);
        setDatePickerDividerColor(datePicker, getResources().getColor(R.color.blue));

        refreshViews();
    }

    @Override
    public final void setListeners() {
        super.setListeners();
    }

    private void refreshViews() {
        if (childBean == null) return;

        Calendar calendar = Calendar.getInstance();
        // A birthday of zero or less counts as unset. The default is stored on the bean at once,
        // so it is submitted even if the user never touches the picker.
        if (childBean.getBirthday() > 0) {
            calendar.setTimeInMillis(childBean.getBirthday());
        } else {
            calendar.add(Calendar.YEAR, -3);
            childBean.setBirthday(calendar.getTimeInMillis());
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // Calendar.MONTH is zero-based, which is what DatePicker.init expects, so no adjustment is
        // needed.
        datePicker.init(year, month, day, listener);
    }

    /**
     * Calendar.set keeps the current time of day, so the stored birthday is the chosen date at the
     * current hour and minute. finishStep(false) refreshes the activity without moving on.
     */
    private DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            childBean.setBirthday(calendar.getTimeInMillis());
            finishStep(false);
        }
    };

    /**
     * Set DatePicker Divider Color
     * @param dp DatePicker
     * @param color Color
     */
    public static void setDatePickerDividerColor(DatePicker dp, int color) {
        // Expects the DatePicker's first child to be a LinearLayout whose first child holds only
        // NumberPickers; any other hierarchy makes these casts throw ClassCastException.
        LinearLayout llFirst = (LinearLayout) dp.getChildAt(0);
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
            // Set the divider of each NumberPicker
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                // Only the first field with that name is set, then the search stops. Reflection
                // errors are printed and leave the default divider in place.
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(color));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_user_birthday;
    }

    @Override
    public boolean isCompleted() {
        return true;
    }
}
