/*
 * Lets the user choose a stick layout (Japan or America) and one of three speeds. Each choice is
 * written into bits of the shared RemoteController's stateA, saved to SharedPrefs and, for the
 * layout, shown as an image. When the view is created, restoreSettings reads the saved choices,
 * checks the matching radio buttons and sets the image. The listeners are attached only
 * afterwards, so restoring triggers none of them: it neither rewrites the preferences nor touches
 * stateA.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.R;
import com.tordezo.idol2.control.RemoteController;

public class RockerFragment extends BaseFragment {
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.radio_group_speed)
    RadioGroup mRadioGroupSpeed;
    @BindView(R.id.iv_rocker)
    ImageView mIvRocker;
    private RemoteController controller;

    /**
     * name and drawable go both into the arguments bundle and straight into the inherited fields.
     * The bundle copy is what Android restores when it recreates the fragment; the direct fields
     * are lost then.
     */
    public static RockerFragment newInstance(String name, int drawable) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("drawable", drawable);
        RockerFragment fragment = new RockerFragment();
        fragment.setArguments(bundle);
        fragment.name = name;
        fragment.drawable = drawable;
        return fragment;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_rocker;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // restoreSettings must run before the listeners are set. It also assigns controller, which
        // both listeners dereference.
        restoreSettings();

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The layout is kept in bit 4 of stateA: Japan clears it and America sets it. The
                // clearBit/setBit result is stored back into stateA, and the preference mirrors
                // the bit.
                if (checkedId == R.id.rb_japan) {
                    updateRockerImage(false);
                    controller.stateA = controller.clearBit(controller.stateA, 4);
                    SharedPrefs.putBoolean("rocker_america", false);
                } else if (checkedId == R.id.rb_america) {
                    updateRockerImage(true);
                    controller.stateA = controller.setBit(controller.stateA, 4);
                    SharedPrefs.putBoolean("rocker_america", true);
                }
            }
        });
        mRadioGroupSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Speed is encoded in bits 5 and 7. Speed 1 clears both, speed 2 sets only 5, and
                // speed 3 sets only 7. The saved value is 0, 1 or 2. Both bits are written every
                // time, so a change from speed 2 to speed 3 clears bit 5 and sets bit 7, leaving
                // only bit 7 set.
                if (checkedId == R.id.rb_speed_1) {
                    controller.stateA = controller.clearBit(controller.stateA, 5);
                    controller.stateA = controller.clearBit(controller.stateA, 7);
                    SharedPrefs.putInt("rocker_speed", 0);
                } else if (checkedId == R.id.rb_speed_2) {
                    controller.stateA = controller.setBit(controller.stateA, 5);
                    controller.stateA = controller.clearBit(controller.stateA, 7);
                    SharedPrefs.putInt("rocker_speed", 1);
                } else if (checkedId == R.id.rb_speed_3) {
                    controller.stateA = controller.clearBit(controller.stateA, 5);
                    controller.stateA = controller.setBit(controller.stateA, 7);
                    SharedPrefs.putInt("rocker_speed", 2);
                }
            }
        });
    }

    private void restoreSettings() {
        controller = RemoteController.getInstance();
        // With nothing saved the default 1 checks rb_speed_2. A saved value outside 0–2 leaves the
        // speed group unchecked.
        int rockerSpeed = SharedPrefs.getInt("rocker_speed", 1);
        if (rockerSpeed == 0) {
            mRadioGroupSpeed.check(R.id.rb_speed_1);
        } else if (rockerSpeed == 1) {
            mRadioGroupSpeed.check(R.id.rb_speed_2);
        } else if (rockerSpeed == 2) {
            mRadioGroupSpeed.check(R.id.rb_speed_3);
        }
        // With nothing saved the American layout is chosen.
        boolean isAmerica = SharedPrefs.getBoolean("rocker_america", true);
        if (isAmerica) {
            mRadioGroup.check(R.id.rb_america);
            updateRockerImage(true);
        } else {
            updateRockerImage(false);
            mRadioGroup.check(R.id.rb_japan);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * 改变美制/日制图像
     */
    private void updateRockerImage(boolean america) {
        if (america) {
            mIvRocker.setImageResource(R.drawable.rocker_america);
        } else {
            mIvRocker.setImageResource(R.drawable.rocker_japan);
        }
    }
}
