/*
 * Base for each step of the add-child flow: it holds the bean shared with the hosting activity and
 * reports step changes back to it. By default a step is not completed.
 */
package com.fenratia.gkid.ui.user;

import com.fenratia.gkid.network.user.ChildProfile;
import com.fenratia.gkid.ui.base.BaseFragment;

public abstract class AddUserBaseFragment extends BaseFragment {

    protected ChildProfile.ChildBean childBean;

    public void setChildBean(ChildProfile.ChildBean childBean) {
        this.childBean = childBean;
    }

    /**
     * Expects AddUserInfoActivity as host; a detached fragment with a null activity skips the
     * call.
     */
    protected final void finishStep(boolean canNext) {
        AddUserInfoActivity activity = (AddUserInfoActivity) getActivity();
        if (activity != null) {
            activity.onCurrentFinish(canNext);
        }
    }

    public boolean isCompleted() { return false; }
}
