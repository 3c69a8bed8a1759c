/*
 * Runs a full-screen immersive guide whose pages are the children of the root layout. Each tap on
 * the root advances one page, and the tap on the last page closes the dialog. The page count is
 * read from the root's child count when the window attaches. Visibility is then switched by index
 * so only the current child shows.
 */
package com.tordezo.idol2.ui.dialog;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.idol2.R;

public class HelpGuideDialog extends BaseDialog {

    /**
     * Starts at 0, so the first visible page is expected to be child 0 as set in the layout.
     */
    private int currentPage;
    private int pageCount;

    @BindView(R.id.root_view)
    ViewGroup mRootView;


    public HelpGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_help_guide, null);
        return view;
    }

    @Override
    protected Size getSize() {
        // -1 equals the MATCH_PARENT constant, so the dialog fills the screen in both directions.
        return new Size(-1, -1);
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        pageCount = mRootView.getChildCount();
    }

    @OnClick(R.id.root_view)
    public void onViewClick(View view){
        if(view.getId() == R.id.root_view){
            // With three pages, the taps move from page 0 to 1, then from 1 to 2, and the third
            // tap, at page 2, dismisses.
            if(currentPage == pageCount - 1){
                dismiss();
            }else{
                currentPage ++;

                for(int i = 0 ; i < pageCount ; i ++){
                    View child = mRootView.getChildAt(i);
                    if(currentPage == i){
                        child.setVisibility(View.VISIBLE);
                    }else{
                        child.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
