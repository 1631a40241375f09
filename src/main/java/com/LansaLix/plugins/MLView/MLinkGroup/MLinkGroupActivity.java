/*
 * Activity with a fixed left sidebar holding a MYViewGroup root and a right content area that
 * shows child activities of MLinkGroupTemplate run through a LocalActivityManager, each keyed by
 * its seq as a string. Two stacked containers, mContainer and mContainer_temp, hold the content;
 * after each animated transition they swap roles so mContainer always names the visible one. mSeqs
 * is the navigation stack and is filled only through add(), while mRootSeqs records the seqs set
 * as roots; pop, popOfViewCtrl and pushRoot trim mSeqs and destroy the child activities they drop.
 * Lifecycle events go to the "NavCtrl" static callback tagged with this group's seq.
 */
package com.LansaLix.plugins.MLView.MLinkGroup;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.base.R;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MYLinkNavCtrl;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;

import java.util.ArrayList;

/**
 * 描述:多视窗管理类
 */
public class MLinkGroupActivity extends MLinkBaseActivity {

    private LocalActivityManager mManager;
    private AbsoluteLayout mContainer;
    private AbsoluteLayout mContainer_temp;
    private AbsoluteLayout mLeftBar;
    public int mLeftViewWidth;
    private int seq;
    /**
     * Passing this value as animat swaps content at once, with no animation and no container swap.
     */
    public final int animat_none = -1;
    /**
     * Stack of shown seq ids; launchActivity and push never add to it, so callers must call add()
     * themselves.
     */
    private ArrayList<Integer> mSeqs = new ArrayList<Integer>();
    /**
     * Seqs set through pushRoot; pop treats mSeqs entries up to this count as the base that a
     * single pop may not go below.
     */
    private ArrayList<Integer> mRootSeqs = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlink_activity_group);
        Intent intent = getIntent();

        // Defaults apply when the launching intent lacks the extras: seq 0 and a 200 px sidebar.
        seq = intent.getIntExtra("seq", 0);
        mLeftViewWidth = intent.getIntExtra("leftWiewWidth", 200);
        mContainer = (AbsoluteLayout) findViewById(R.id.group_containerLayout);
        mContainer_temp = (AbsoluteLayout) findViewById(R.id.group_containerLayout_temp);
        mLeftBar = (AbsoluteLayout) findViewById(R.id.group_leftLayout);

        // Sidebar at x 0, both containers share the remaining width after it; e.g. a 1080 px
        // screen and 200 px sidebar give 880 px containers starting at 200.
        reSizeViewGroup(mLeftBar, mLeftViewWidth, 0);
        reSizeViewGroup(mContainer_temp, screenWidth - mLeftViewWidth, mLeftViewWidth);
        reSizeViewGroup(mContainer, screenWidth - mLeftViewWidth, mLeftViewWidth);

        initLuaLeftView(mLeftViewWidth);
    }

    /**
     * 描述:修改控件宽度和左边距,并靠左垂直居中
     */
    private void reSizeViewGroup(ViewGroup content, int width, int leftMargin) {
        // The cast requires the parent to be a FrameLayout; any other layout params would throw
        // ClassCastException.
        FrameLayout.LayoutParams lpContent = (FrameLayout.LayoutParams) content.getLayoutParams();
        lpContent.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lpContent.width = width;
        lpContent.leftMargin = leftMargin;
        content.setLayoutParams(lpContent);
    }

    /**
     * 描述:初始化左边的视窗
     */
    private void initLuaLeftView(int width) {
        // rootView is inherited, so getLeftRootView returns this sidebar group.
        rootView = new MYViewGroup(width, screenHeight, this);
        mLeftBar.addView(rootView, new AbsoluteLayout.LayoutParams(width, screenHeight, 0, 0));
        // The group registers with BaseActivityCore before telling NavCtrl it was created, passing
        // its seq and itself.
        BaseActivityCore.getInstance().add(this);
        callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onCreate,
                new Object[]{seq , this});
    }

    @Override
    public void onBackPressed() {
        if (mManager == null) {
            mManager = getLocalActivityManager();
        }
        // Back goes to the current child activity first; the group finishes only when no child is
        // current.
        if (mManager.getCurrentActivity() != null) {
            mManager.getCurrentActivity().onBackPressed();
        }else {
            finish();
        }
    }

    /**
     * @param isPush 若true则是压入,否则是弹出
     */
    public void launchActivity(int id, int animat, boolean isPush) {
        Intent intent;
        if (mManager == null)
            mManager = getLocalActivityManager();
        Window window;
        if (animat == animat_none) {
            // Without animation the old content is cleared and the new decor view goes straight
            // into mContainer.
            mContainer.removeAllViews();
            intent = new Intent(getBaseContext(), MLinkGroupTemplate.class);
            intent.putExtra("seq", id);
            // The seq string is the id that pop and popOfViewCtrl later pass to destroyActivity.
            window = mManager.startActivity("" + id, intent);
            View view = window.getDecorView();
            mContainer.addView(view);
        } else {
            Animation out_view, in_view; // 动画效果
            if (isPush) {
                intent = new Intent(getBaseContext(), MLinkGroupTemplate.class);
                intent.putExtra("seq", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                window = mManager.startActivity("" + id, intent);
                View new_view = window.getDecorView();
                out_view = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.mlink_out_to_left_translate);
                in_view = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.mlink_in_from_right_translate);
                in_view.setAnimationListener( new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the new page is in, the containers swap so mContainer again names
                        // the visible one and the old content is cleared.
                        AbsoluteLayout temp = mContainer;
                        mContainer = mContainer_temp;
                        mContainer_temp = temp;
                        mContainer_temp.removeAllViews();
                    }
                });
                mContainer_temp.removeAllViews();
                // On push the incoming container is raised so the new page slides over the old
                // one, and the sidebar is raised again to stay above both.
                mContainer_temp.getParent().bringChildToFront(mContainer_temp);
                mLeftBar.getParent().bringChildToFront(mLeftBar);
                mContainer_temp.addView(new_view);
                mContainer_temp.startAnimation(in_view); // 进入动画
                mContainer.startAnimation(out_view); // 退出动画
            } else {
                intent = new Intent(getBaseContext(), MLinkGroupTemplate.class);
                intent.putExtra("seq", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                window = mManager.startActivity("" + id, intent);
                View new_view = window.getDecorView();
                out_view = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.mlink_out_to_right_translate);
                in_view = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.mlink_in_from_left_translate);
                in_view.setAnimationListener( new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // On pop the incoming container stays below during the slide and is raised
                        // only when the animation ends.
                        mContainer_temp.getParent().bringChildToFront(mContainer_temp);
                        mLeftBar.getParent().bringChildToFront(mLeftBar);
                        AbsoluteLayout temp = mContainer;
                        mContainer = mContainer_temp;
                        mContainer_temp = temp;
                        mContainer_temp.removeAllViews();
                    }
                });
                mContainer_temp.removeAllViews();
                mContainer_temp.addView(new_view);
                mContainer_temp.startAnimation(in_view); // 进入动画
                mContainer.startAnimation(out_view); // 退出动画
            }
        }
    }

    public MYViewGroup getLeftRootView() {
        return rootView;
    }

    /**
     * 描述:弹出方法
     */
    public void pop(int animat) {
        if (mManager == null) {
            mManager = getLocalActivityManager();
        }
        // With non-root entries left, drops the top and shows the one below it; e.g. mSeqs [1,4,7]
        // with roots [1] shows 4 and destroys 7 after the new page is launched. Otherwise it
        // destroys every child and pops the whole group.
        if (mSeqs.size() > mRootSeqs.size()) {
            int tempSeq = mSeqs.remove(mSeqs.size() - 1);
            launchActivity(mSeqs.get(mSeqs.size() - 1), animat, false);
            mManager.destroyActivity("" + tempSeq, true);
        } else {
            while (mSeqs.size() > 0) {
                int tempSeq = mSeqs.remove(mSeqs.size() - 1);
                mManager.destroyActivity("" + tempSeq, true);
            }
            BaseActivityCore.getInstance().pop(animat);
        }
    }

    /**
     * 描述:弹出到指定id
     */
    public void popOfViewCtrl(int vcSeq, int animat) {
        if (mManager == null)
            mManager = getLocalActivityManager();
        // Destroys entries from the top until vcSeq is on top, then relaunches it; vcSeq must be
        // in mSeqs, since an empty list makes get(-1) throw.
        int tempSeq = mSeqs.get(mSeqs.size() - 1);
        while (vcSeq != tempSeq) {
            mManager.destroyActivity("" + tempSeq, true);
            mSeqs.remove(mSeqs.size() - 1);
            tempSeq = mSeqs.get(mSeqs.size() - 1);
        }
        launchActivity(vcSeq, animat, false);
    }

    /**
     * 描述:push方法
     *
     * @param seq      代码块的序号
     * @param animat   动画方式
     */
    public void push(int seq, int animat, MLinkBaseActivity activity) {
        // Only shows the page; the seq joins mSeqs only through a separate add() call.
        launchActivity(seq, animat, true);
    }

    /**
     * 描述:设为根视图
     */
    public void pushRoot(int seq, int animat, MLinkBaseActivity activity) {
        if (mManager == null)
            mManager = getLocalActivityManager();
        // Three cases: empty stack, only root entries, or entries above the roots. For the last,
        // each non-root entry is unwound one at a time, e.g. [2,5,8] with roots [2] shows 5,
        // destroys 8, shows 2, destroys 5, before the new root is shown.
        if (mSeqs.size() == 0) {
            launchActivity(seq, animat_none, true);
            mRootSeqs.add(seq);
        } else if (mSeqs.size() <= mRootSeqs.size()) {
            launchActivity(seq, animat_none, true);
            if (!mRootSeqs.contains(seq)) {
                mRootSeqs.add(seq);
            } else {
                // Re-rooting an existing root moves it to the end of mSeqs; this needs the seq to
                // be in mSeqs, since indexOf returning -1 would make remove throw.
                int index = mSeqs.indexOf(seq);
                mSeqs.remove(index);
                mSeqs.add(seq);
            }
        } else {
            while (mSeqs.size() > mRootSeqs.size()) {
                Integer removedSeq = mSeqs.remove(mSeqs.size() - 1);
                launchActivity(mSeqs.get(mSeqs.size() - 1), animat_none, false);
                mManager.destroyActivity("" + removedSeq, true);
            }
            launchActivity(seq, animat_none, true);
            if (!mRootSeqs.contains(seq)) {
                mRootSeqs.add(seq);
            } else {
                int index = mSeqs.indexOf(seq);
                mSeqs.remove(index);
                mSeqs.add(seq);
            }
        }
    }

    public void add(int seq) {
        mSeqs.add(seq);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isoncreate is inherited; the first resume after creation is not reported, and only later
        // resumes reach NavCtrl.
        if (!isoncreate)
            callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onResume,  new Object[]{seq});
        isoncreate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onPause,  new Object[]{seq});
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // NavCtrl hears of destruction before the child activities are removed and the fields are
        // cleared; after this the navigation lists are null.
        callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onDestroy, new Object[]{seq} );
        getLocalActivityManager().removeAllActivities();
        rootView = null;
        mContainer = null;
        mContainer_temp = null;
        mLeftBar = null;
        mManager = null;
        mSeqs = null;
        mRootSeqs = null;
    }

}
