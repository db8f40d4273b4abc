/*
 * Holds the string keys passed between pages and widget logic managers, grouped by container.
 * Attribute keys put an "attr_" prefix before the container name, and action keys begin with the
 * container name directly. The container names "systemaction", "NewCalendarWidget" and
 * "androiddesktop" are the same names BaseLogic registers its managers under, and the rest of each
 * key joins a group and a member with a double underscore, as in "System__speed".
 */
package com.cyrolor.newinterface;

public class ActionKeyCommon {

    /*****系统通用配置*******/
    /** 参数名 **/
    /*****系统通用********/
    public static final String mAttr_System__speed = "attr_systemactionSystem__speed";// 瞬时燃油
    /**
     * Differs from the speed key only by the "bg" suffix, even though both carry the same label.
     */
    public static final String mAttr_System__speedbg = "attr_systemactionSystem__speedbg";// 瞬时燃油
    public static final String mAttr_System__lampon = "attr_systemactionSystem__lampon";// 车灯开
    public static final String mAttr_System__lampoff = "attr_systemactionSystem__lampoff";// 车灯关

    /*****动作********/
    public static final String mAction_System__radioNext = "systemactionSystem__radioNext";// 下一首
    /**
     * Action keys repeat the attribute key text without the "attr_" prefix, so they can't collide
     * with attribute keys of the same container.
     */
    public static final String mAction_System__radioPre = "systemactionSystem__radioPre";// 上一首
    public static final String mAction_Action__lightClose = "systemactionAction__lightClose";// 车灯开关
    public static final String mAction_Action__silence = "systemactionAction__silence";// 静音

    //仪表盘*****************************************************************************************************

    /*****属性********/
    public static final String mAttr_DashBoard__EngineSpeedContent = "attr_systemactionDashBoard__EngineSpeedContent";// 显示

    /**
     * Each dashboard value has a pair of keys, one for the shown content and one for the progress
     * setting; keep both when adding a value.
     */
    public static final String mAttr_DashBoard__EngineSpeedPrgress = "attr_systemactionDashBoard__EngineSpeedPrgress";// 设置进度

    public static final String mAttr_DashBoard__InstantanSpeedContent = "attr_systemactionDashBoard__InstantanSpeedContent";// 显示

    public static final String mAttr_DashBoard__InstantanSpeedPrgress = "attr_systemactionDashBoard__InstantanSpeedPrgress";// 设置进度


    //时钟动作*******************************************************************************

    /** 参数名 **/

    public static final String mAttr_NewCalendarWidget_Common__Time = "attr_NewCalendarWidgetNewCalendarWidget_Common__Time";// 设置时间

    /**
     * A separate attribute from Time, although both carry the same "set time" label.
     */
    public static final String mAttr_NewCalendarWidget_Common__AMPM = "attr_NewCalendarWidgetNewCalendarWidget_Common__AMPM";// 设置时间

    public static final String mAttr_NewCalendarWidget_Common__Date = "attr_NewCalendarWidgetNewCalendarWidget_Common__Date";// 设置日期

    /**
     * The only calendar attribute here without a label.
     */
    public static final String mAttr_NewCalendarWidget_Common__Week = "attr_NewCalendarWidgetNewCalendarWidget_Common__Week";

    public static final String mAttr_NewCalendarWidget_Common__DateText = "attr_NewCalendarWidgetNewCalendarWidget_Common__DateText";// 设置日期

    /**
     * A separate key from DateText, marked by the YMD suffix, although both share the "set date"
     * label.
     */
    public static final String mAttr_NewCalendarWidget_Common__DateTextYMD = "attr_NewCalendarWidgetNewCalendarWidget_Common__DateTextYMD";// 设置日期


    /** 动作 **/
    public static final String mAction_NewCalendarWidget_Common__OpenCalendar = "NewCalendarWidgetNewCalendarWidget_Common__OpenCalendar";// 启动日历


    /** 动作 **/
    public static final String mAction_CommKey__ClickWorkspaceList = "androiddesktopCommKey__ClickWorkspaceList"; // 点击应用列表按键
}
