package com.tordezo.apublic.event;

/**
 * none is the default type held by EventMessage and stands for no event.
 */
public enum  EventType{
    none,
    event_set_grid_view,//grid状态查看状态切换
    event_camera_set,//云台设置
    event_get_camera_set,//请求最新云台设置
    event_camera_settings_switch,//切换设置/返回体育运动
    event_map_switch,//地图大小切换
    event_settings,//打开/隐藏系统设置详情等
    event_sensor,//重力感应
    event_hand_detection,//手势识别
    event_rocker_view,//虚拟摇杆
    event_refresh_signal,//wifi刷新参数
    /**
     * The mimo_ values below come from the wheel and shooting screen, as their comments note.
     */
    mimo_event_wheel_photo_normal,//拨轮-标准拍照
    mimo_event_wheel_photo_pano,//拨轮-全景拍照
    mimo_event_wheel_video_normal,//拨轮-标准录像
    mimo_event_wheel_photo_time_lapse,//拨轮-延时摄影
    mimo_event_wheel_photo_slow_motion,//拨轮-慢动作
    mimo_event_reset_all_view,//拨轮-重置所有
    mimo_event_click_exposure_param,//点击曝光参数
    mimo_event_click_system_settings,//点击系统设置
    mimo_event_time_lapse_add_point, //时间推移延时
    mimo_event_settings_set_fragment,//进入详情状态
    mimo_event_take_picture_count_down, //进入拍照倒计时
}
