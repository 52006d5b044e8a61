/*
 * Drives the picture book search screen from the input field's text plus an optional SearchBean
 * tag that is set when an entry is picked from a list. Empty input shows recent searches, theme
 * categories and recent courses; non-empty input shows the search result list. findViews builds
 * the adapters and starts the list download, and setListeners wires the input and runs the first
 * refresh. Each PictureBooksEvent re-runs the refresh against the newly cached data. Search
 * history is stored through PictureSearchManager, and tapping a book opens PictureLoadActivity
 * with a converted copy of it.
 */
package com.fenratia.gkid.ui.picture.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.clazz.PictureBooks;
import com.fenratia.gkid.network.gkid.PictureListRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.widget.ClearEditText;
import com.fenratia.gkid.widget.SpacesItemDecoration;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureSearchActivity extends BaseActivity {
    public static final String TAG = "PictureSearchActivity";

    private ClearEditText cet_input;
    private TextView tv_cancel;

    private TextView tv_recent_search;
    private RecyclerView rv_recent_search;
    private SearchBeanAdapter recentSearchAdapter;

    private TextView tv_classify;
    private RecyclerView rv_classify;
    private List<SearchBean> classifies;
    private SearchBeanAdapter classifyAdapter;

    private TextView tv_recent_course;
    private RecyclerView rv_recent_course;
    private PictureBooksAdapter recentCourseAdapter;

    private RecyclerView rv_search_results;
    private PictureBooksAdapter searchResultAdapter;

    /**
     * Opening uses no transition, matching the finish override below.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PictureSearchActivity.class);
        activity.startActivity(intent);
        // 无动画载入
        activity.overridePendingTransition(0, 0);
    }

    /**
     * PictureBooksManager posts this after caching a new list. MAIN delivery lets refreshViews
     * touch views, and the current input is replayed against the new data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PictureBooksEvent event) {
        refreshViews();
    }

    @Override
    public void setListeners() {
        // While results are showing, cancel returns to the empty-input sections instead of closing
        // the screen.
        tv_cancel.setOnClickListener(v -> {
            if (rv_search_results.getVisibility() == View.VISIBLE) {
                showEmptyInput();
            } else {
                finish();
            }
        });
        cet_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires when a list click calls setText, which is how a picked tag turns
                // straight into a search.
                refreshViews();// 搜索关键字变更,搜索结果变更
            }
        });
        cet_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain IME actions, so it is checked before reading the key
                // code of a hardware enter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String searchText = cet_input.getText().toString();
                    if (!TextUtils.isEmpty(searchText)) {
                        // A tag still attached at this point is one whose display text the user
                        // did not change, because refreshViews clears it on any edit.
                        SearchBean tag = (SearchBean) cet_input.getTag();
                        // 类型1：分类标签
                        if (tag == null || tag.type != 1) {
                            // Only free text and non-theme tags go into history, saved as a plain
                            // bean with the same text in both fields; theme picks, which are type
                            // 1, are never saved.
                            PictureSearchManager.getInstance().add(getApplicationContext(), new SearchBean(searchText, searchText));
                        }
                        refreshViews();// 搜索关键字变更,搜索结果变更
                    } else {
                        // search(null) returns the whole cached book list, so pressing search on
                        // an empty field lists every book, or nothing if no list is cached.
                        showSearchResult(null);
                    }
                    hideSoftKeyboard(cet_input);
                    // Returning true consumes the action so the default IME handling does not also
                    // run.
                    return true;
                }
                return false;
            }
        });
        cet_input.requestFocus();
        // The field is still empty here, so this first refresh takes the showEmptyInput path.
        refreshViews();// 当前无用户输入 显示最近搜索 最近课程
    }

    @Override
    public void findViews() {
        super.findViews();
        cet_input = findViewById(R.id.cet_input);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_recent_search = findViewById(R.id.tv_recent_search);
        rv_recent_search = findViewById(R.id.rv_recent_search);
        tv_classify = findViewById(R.id.tv_classify);
        rv_classify = findViewById(R.id.rv_classify);
        tv_recent_course = findViewById(R.id.tv_recent_course);
        rv_recent_course = findViewById(R.id.rv_recent_course);
        rv_search_results = findViewById(R.id.rv_search_results);

        // The adapters are created here because refreshViews, run from setListeners, uses them.
        initRecentSearch();
        initClassify();
        initRecentCourse();
        initSearchResult();

        // The download result reaches this screen only through the PictureBooksEvent subscriber.
        addDisposable(PictureBooksManager.getInstance().download(getApplicationContext()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_search;
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // 无动画退出
        overridePendingTransition(0, 0);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 根据当前输入 刷新View
     */
    private void refreshViews() {
        // A tag marks text that came from a list click. If the text still equals the tag's
        // displayText, the tag's own type and searchText are used. For example, after picking a
        // theme shown as "Animals", typing one more letter makes the text "Animalsx". The tag is
        // then cleared and a plain text search for "Animalsx" runs.
        SearchBean inputTag = (SearchBean) cet_input.getTag();
        String inputText = cet_input.getText().toString();
        if (inputTag != null) {
            if (inputText.equals(inputTag.displayText)) {// 经由列表点击选中 直接搜索
                refreshViews(inputTag);
            } else {// 用户修改了Tag的输入框
                cet_input.setTag(null);// 清除tag
                refreshViews(new SearchBean(inputText, inputText));
            }
        } else {
            refreshViews(new SearchBean(inputText, inputText));
        }
    }

    private void refreshViews(SearchBean inputSearchBean) {
        // Empty searchText goes back to the default sections, whatever the tag held.
        if (inputSearchBean == null || TextUtils.isEmpty(inputSearchBean.searchText)) {
            showEmptyInput();
        } else {
            showSearchResult(inputSearchBean);
        }
    }

    private void showSearchResult(SearchBean inputTag) {
        rv_search_results.setVisibility(View.VISIBLE);
        // search can return null, which the adapter shows as zero rows.
        searchResultAdapter.setData(PictureBooksManager.getInstance().search(inputTag));
        searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * 显示软键盘
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 用户无输入
     */
    private void showEmptyInput() {
        // Hides the results first, then rebuilds each default section from its manager, so every
        // section reflects current stored data.
        rv_search_results.setVisibility(View.GONE);
        showSoftKeyboard(cet_input);
        // 最近搜索
        showRecentSearch();
        // 分类：主题标签随书单而来
        initClassifyList();
        showClassify();
        // 最近课程
        showRecentCourse();
    }

    private void showRecentSearch() {
        // An empty or missing history hides the heading together with the list.
        List<SearchBean> beans = PictureSearchManager.getInstance().load(getApplicationContext());
        if (beans == null || beans.size() == 0) {
            tv_recent_search.setVisibility(View.GONE);
            rv_recent_search.setVisibility(View.GONE);
        } else {
            tv_recent_search.setVisibility(View.VISIBLE);
            rv_recent_search.setVisibility(View.VISIBLE);
            recentSearchAdapter.setData(beans);
            recentSearchAdapter.notifyDataSetChanged();
        }
    }

    private void showClassify() {
        if (classifies == null || classifies.size() == 0) {
            tv_classify.setVisibility(View.GONE);
            rv_classify.setVisibility(View.GONE);
        } else {
            tv_classify.setVisibility(View.VISIBLE);
            rv_classify.setVisibility(View.VISIBLE);
            classifyAdapter.setData(classifies);
            classifyAdapter.notifyDataSetChanged();
        }
    }

    private void showRecentCourse() {
        // Books come back in the order of the stored ids. getPictureBooks never returns null, so
        // the size check is enough to hide an empty section.
        List<String> ids = RecentCourseManager.getInstance().load(getApplicationContext());
        Log.d(TAG, "ids.size() = " + ids.size());
        List<PictureListRsp.PictureBooksBean> booksBeans = PictureBooksManager.getInstance().getPictureBooks(ids);
        Log.d(TAG, "booksBeans.size() = " + booksBeans.size());
        if (booksBeans.size() == 0) {
            tv_recent_course.setVisibility(View.GONE);
            rv_recent_course.setVisibility(View.GONE);
        } else {
            tv_recent_course.setVisibility(View.VISIBLE);
            rv_recent_course.setVisibility(View.VISIBLE);
            recentCourseAdapter.setData(booksBeans);
            recentCourseAdapter.notifyDataSetChanged();
        }
    }

    private void initClassify() {
        // Fills classifies before the adapter exists; the data is handed to the adapter later by
        // showClassify.
        initClassifyList();
        initFlexRecyclerView(rv_classify);
        classifyAdapter = new SearchBeanAdapter();
        rv_classify.setAdapter(classifyAdapter);
        classifyAdapter.setClickCallBack((pos, searchBean) -> {
            // The tag must be set before setText, because setText triggers afterTextChanged. Only
            // then does refreshViews find a matching tag and search by the theme instead of by its
            // display text.
            cet_input.setTag(searchBean);
            cet_input.setText(searchBean.displayText);
            // Moves the cursor to the end of the inserted text.
            cet_input.setSelection(cet_input.getText().length());
            hideSoftKeyboard(cet_input);
        });
    }

    private void initClassifyList() {
        classifies = new ArrayList<>();
        List<PictureListRsp.ThemeListBean> themeList = PictureBooksManager.getInstance().getThemeList();
        if (themeList != null) {
            for (PictureListRsp.ThemeListBean item :
                    themeList) {
                // Type 1 marks a theme bean, which searches through SearchBeanPredicate and is
                // kept out of history on submit.
                classifies.add(new SearchBean(1, item.getTheme_ch(), item.getTheme()));
            }
        }
    }

    private void initRecentSearch() {
        initFlexRecyclerView(rv_recent_search);
        recentSearchAdapter = new SearchBeanAdapter();
        rv_recent_search.setAdapter(recentSearchAdapter);
        // Same tag-before-text order as the theme click, but it also re-adds the bean to history,
        // moving it to the front.
        recentSearchAdapter.setClickCallBack((pos, searchBean) -> {
            cet_input.setTag(searchBean);
            cet_input.setText(searchBean.displayText);
            cet_input.setSelection(cet_input.getText().length());
            hideSoftKeyboard(cet_input);
            PictureSearchManager.getInstance().add(getApplicationContext(), searchBean);
        });
    }

    /**
     * Lays chips in rows that wrap, aligned to the start.
     */
    private void initFlexRecyclerView(RecyclerView flexRecyclerView) {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);//设置主轴排列方式
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);//设置是否换行
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);//设置子item主轴对齐方式
        flexRecyclerView.setLayoutManager(flexboxLayoutManager);
    }

    private void initRecentCourse() {
        // Two columns, with spacing of 4 percent of the screen width passed to
        // SpacesItemDecoration.
        rv_recent_course.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        rv_recent_course.addItemDecoration(new SpacesItemDecoration(
                DisplayUtil.getWidthByScreen(getApplicationContext(), 0.04F), 0, 2));
        recentCourseAdapter = new PictureBooksAdapter(PictureBooksAdapter.MODE_RECENT_COURSE);
        rv_recent_course.setAdapter(recentCourseAdapter);
        recentCourseAdapter.setClickCallBack((pos, pictureBooksBean) -> {
            String title = pictureBooksBean.getTitle();
            // A book without a title neither goes into history nor opens; tapping it does nothing.
            if (!TextUtils.isEmpty(title)) {
                SearchBean searchBean = new SearchBean(title, title);
                PictureSearchManager.getInstance().add(getApplicationContext(), searchBean);
                showRecentSearch();// 由搜索界面 -》 加载界面之前 先刷新最近搜索
                PictureLoadActivity.launch(PictureSearchActivity.this, convert(pictureBooksBean));
            }
        });
    }

    private void initSearchResult() {
        rv_search_results.setLayoutManager(new LinearLayoutManager(this));
        rv_search_results.addItemDecoration(new SpacesItemDecoration(
                DisplayUtil.dp2px(getApplicationContext(), 16), 0, 1));
        searchResultAdapter = new PictureBooksAdapter(PictureBooksAdapter.MODE_SEARCH_RESULT);
        rv_search_results.setAdapter(searchResultAdapter);
        // Unlike recent courses, a result opens even without a title; only the history entry is
        // skipped.
        searchResultAdapter.setClickCallBack((pos, pictureBooksBean) -> {
            String title = pictureBooksBean.getTitle();
            if (!TextUtils.isEmpty(title)) {
                SearchBean searchBean = new SearchBean(title, title);
                PictureSearchManager.getInstance().add(getApplicationContext(), searchBean);
            }
            PictureLoadActivity.launch(PictureSearchActivity.this, convert(pictureBooksBean));
        });
    }

    /**
     * Copies status, cover URL, id, title and size into the PictureBooks bean type that
     * PictureLoadActivity.launch takes.
     */
    private PictureBooks.PictureBooksBean convert(PictureListRsp.PictureBooksBean item) {
        PictureBooks.PictureBooksBean newBean = new PictureBooks.PictureBooksBean();
        newBean.setStatus(item.getStatus());
        newBean.setCover_url(item.getCover_url());
        newBean.setId(item.getId());
        newBean.setTitle(item.getTitle());
        newBean.setSize(item.getSize());
        return newBean;
    }
}
