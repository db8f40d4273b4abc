/*
 * Fixed lookup table where each row pairs a package name with the fully qualified name of an
 * activity class in that package, and rows are told apart by their position.
 */
package com.melverel.ts90xhw;

public class MainIconDef {
	/**
	 * Every row is {package, activity class}, and all 29 rows share one package. Row 10 has an
	 * empty class name, and rows 11 and 12 name the same iPod activity, so only the index
	 * separates those entries. Appending a row keeps existing indexes; inserting or removing one
	 * shifts every later index.
	 */
	public static final String[][] packageStr = {
			{ "com.ts.MainUI", "com.ts.main.navi.NaviMainActivity" }, /* Navigation */
			{ "com.ts.MainUI", "com.ts.main.radio.RadioMainActivity" }, /*FM Radio*/
			{ "com.ts.MainUI", "com.ts.main.Media.DvdMainActivity" }, /*DVD*/
			{ "com.ts.MainUI", "com.ts.main.Media.DvdBoxMainActivity" }, /*DVD CTRL*/
			{ "com.ts.MainUI", "com.ts.main.Media.USBMainActivity" }, /*USB*/
			{ "com.ts.MainUI", "com.ts.main.Media.SDMainActivity" }, /*SD*/
			{ "com.ts.MainUI", "com.ts.bt.BtMusicActivity" }, /*BT Music*/
			{ "com.ts.MainUI", "com.ts.main.cmmb.CmmbMainActivity" }, /*CMMB*/
			{ "com.ts.MainUI", "com.ts.main.cmmb.AtvMainActivity" }, /*ATV*/
			{ "com.ts.MainUI", "com.ts.main.avin.AvinMainActivity" }, /*AV IN*/
			{ "com.ts.MainUI", "" },
			{ "com.ts.MainUI", "com.ts.main.ipod.IpodMainActivity" }, /*IPOD*/
			{ "com.ts.MainUI", "com.ts.main.ipod.IpodMainActivity" }, /*IPOD CTRL*/
			{ "com.ts.MainUI", "com.ts.main.vmcd.VMCDMainActivity" }, /*外置CD*/
			{ "com.ts.MainUI", "com.ts.can.CanCarDeviceActivity" }, /*车辆设置*/
			{ "com.ts.MainUI", "com.ts.can.CanExRadioActivity" }, /*外置收音机*/
			{ "com.ts.MainUI", "com.ts.can.CanExCDActivity" }, /*外置CD*/
			{ "com.ts.MainUI", "com.ts.bt.BtConnectActivity" }, /*蓝牙*/
			{ "com.ts.MainUI", "com.ts.set.SetMainActivity" }, /*系统设置*/
			{ "com.ts.MainUI", "com.ts.can.gm.onstar.CanOnStarMainActivity" }, /*GM OnStar*/
			{ "com.ts.MainUI", "com.ts.can.ford.CanFordSyncActivity" }, /*福特syncActivity*/
			{ "com.ts.MainUI", "com.ts.can.CanMainActivity" }, /*CAN*/
			{ "com.ts.MainUI", "com.ts.main.tpms.TPMSMainActivity" }, /*胎压检测*/
			{ "com.ts.MainUI", "com.ts.main.dvr.DvrMainActivity" }, /*行车CAM*/
			{ "com.ts.MainUI", "com.ts.main.view360.View360MainActivity" }, /*全景影像*/
			{ "com.ts.MainUI", "com.ts.can.CanCarACActivity" }, /*空调*/
			{ "com.ts.MainUI", "com.ts.main.Media.ADASMainActivity" }, /*驾驶辅助*/
			{ "com.ts.MainUI", "com.ts.main.edog.EDogMainActivity" }, /*电子狗*/
			{ "com.ts.MainUI", "com.ts.main.weather.WeatherActivity" }, /*天气*/
		};
}
