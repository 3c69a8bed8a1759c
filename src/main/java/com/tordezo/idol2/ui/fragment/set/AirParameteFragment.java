/*
 * A flight limits screen with four stepped seekbars. Each restores its last index from
 * SharedPrefs, and on selection turns the index into a value on the shared RemoteController and
 * saves the index again. The distance and height bars pick their label arrays and scales from the
 * controller's maxDistance and minDistance. The no-fly notice follows the static
 * ControlActivity.inNoFlyZone flag when the view is built.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.R;
import com.tordezo.idol2.control.RemoteController;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.view.CustomSeekbar;

/**
 * 无人机参数设置
 */
public class AirParameteFragment extends BaseFragment {

    private RemoteController flightSettings;

    @BindView(R.id.sb_height)
    CustomSeekbar mSeekbarHeight;

    @BindView(R.id.sb_distance)
    CustomSeekbar mSeekbarDistance;

    @BindView(R.id.sb_radius)
    CustomSeekbar mSeekbarRadius;

    @BindView(R.id.sb_come_back_height)
    CustomSeekbar mSeekbarComeBack;

    @BindView(R.id.tv_no_fly)
    TextView mTvNoFly;

    /**
     * fragment 创建
     *
     * @param name     名称
     * @param drawable fragment 对应的默认图片
     * @return fragment 实例
     */
    public static AirParameteFragment newInstance(String name, int drawable) {

        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("drawable", drawable);

        AirParameteFragment fragment = new AirParameteFragment();
        fragment.setArguments(args);
        fragment.name = name;
        fragment.drawable = drawable;
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        flightSettings = RemoteController.getInstance();

        String[] stringDistances;
        // Labels and the multiplier below both depend on maxDistance being exactly 100, so the two
        // must stay in step.
        if (flightSettings.maxDistance == 100) {
            stringDistances = getResources().getStringArray(R.array.air_limit_distance_100m);
        } else {
            stringDistances = getResources().getStringArray(R.array.air_limit_distance_1000m);
        }
        mSeekbarDistance.setLabels(stringDistances);
        // The listener is attached only after the saved index is restored, so the restore does not
        // run it. The controller keeps its current value until the user moves the bar.
        mSeekbarDistance.setProgress(SharedPrefs.getInt("limit_distance",0));
        mSeekbarDistance.setUpEventListener(new CustomSeekbar.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                if (flightSettings.maxDistance == 100) {
                    // The distance bar writes maxHeight. Index 2 gives 3×20 = 60 on the 100 scale,
                    // or 3×300 = 900 otherwise. The value is then passed to the host activity's
                    // setHeading, which requires the host to be a ControlActivity.
                    flightSettings.maxHeight = (short) ((index + 1) * 20);
                } else {
                    flightSettings.maxHeight = (short) ((index + 1) * 300);
                }
                ((ControlActivity) getActivity()).setHeading(flightSettings.maxHeight);
                SharedPrefs.putInt("limit_distance",index);
            }
        });

        String[] stringHeights;
        if (flightSettings.minDistance == 50) {
            stringHeights = getResources().getStringArray(R.array.air_limit_height_50m);
        } else {
            stringHeights = getResources().getStringArray(R.array.air_limit_height_500m);
        }
        mSeekbarHeight.setLabels(stringHeights);
        // Default index 1 is used when no height has been saved. Distance and radius default to 0,
        // and come-back height also to 1.
        mSeekbarHeight.setProgress(SharedPrefs.getInt("limit_height",1));
        mSeekbarHeight.setUpEventListener(new CustomSeekbar.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                if (flightSettings.minDistance == 50) {
                    // On the 50 scale, minHeight = (index+1)×10, for example index 3 gives 40.
                    // Otherwise a fixed table maps indexes 0–4 to 20, 50, 100, 200 and 500. Any
                    // other index leaves minHeight as it was but is still saved.
                    flightSettings.minHeight = (short) ((index + 1) * 10);
                } else {
                    switch (index) {
                        case 0:
                            flightSettings.minHeight = 20;
                            break;
                        case 1:
                            flightSettings.minHeight = 50;
                            break;
                        case 2:
                            flightSettings.minHeight = 100;
                            break;
                        case 3:
                            flightSettings.minHeight = 200;
                            break;
                        case 4:
                            flightSettings.minHeight = 500;
                            break;
                        default:
                            break;
                    }
                }
                SharedPrefs.putInt("limit_height",index);
            }
        });

        mSeekbarRadius.setLabels(getResources().getStringArray(R.array.air_round_radius));
        mSeekbarRadius.setProgress(SharedPrefs.getInt("round_radius",0));
        mSeekbarRadius.setUpEventListener(new CustomSeekbar.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                // Indexes 0–3 give 5, 10, 15 and 20 through (index+1)×5. Index 4 is special-cased
                // to 30 rather than 25.
                if (index == 4) {
                    flightSettings.roundRadius = 30;
                } else {
                    flightSettings.roundRadius = (byte) ((index + 1) * 5);
                }
                SharedPrefs.putInt("round_radius",index);
            }
        });

        mSeekbarComeBack.setLabels(getResources().getStringArray(R.array.come_back_height));
        mSeekbarComeBack.setProgress(SharedPrefs.getInt("come_back_h",1));
        mSeekbarComeBack.setUpEventListener(new CustomSeekbar.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                // Fixed table: indexes 0–4 give 20, 30, 50, 100 and 200. An index outside that
                // range keeps the old comeBackHeight but is still saved.
                switch (index) {
                    case 0:
                        flightSettings.comeBackHeight = 20;
                        break;
                    case 1:
                        flightSettings.comeBackHeight = (30);
                        break;
                    case 2:
                        flightSettings.comeBackHeight = (50);
                        break;
                    case 3:
                        flightSettings.comeBackHeight = (100);
                        break;
                    case 4:
                        flightSettings.comeBackHeight = (200);
                        break;
                    default:
                        break;
                }
                SharedPrefs.putInt("come_back_h",index);
            }
        });

        // The flag is read only once, here, so a change while the view is open does not update the
        // notice.
        if(ControlActivity.inNoFlyZone){
            mTvNoFly.setVisibility(View.VISIBLE);
        }else {
            mTvNoFly.setVisibility(View.GONE);
        }

    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_air_paramete;
    }
}
