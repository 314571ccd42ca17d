/*
 * Holds a list of app entries, each a set of display strings and URLs.
 */
package com.mitavel.security.model;

import java.util.ArrayList;

public class AppList {
	public ArrayList<AppInfo> data;

	/**
	 * A non-static inner class, so creating an entry needs an enclosing AppList instance.
	 */
	public class AppInfo {
		public String name;// 应用图标名称
		public String icon_url;// 应用图标URL
		public String desc;// 应用描述
		public String url;// 获取应用的URL
		public String dev_name;// 开发者
		public String back_url;// 弹窗应用背景大图Url
		public String app_type;// 插屏应用类型（推插屏应用专用）
		public String panel_large;// 推/弹窗应用横屏大图背景Url
		public String banner_large;// 推/弹窗应用横屏长图背景Url
		public String banner_middle;// 推/弹窗应用横屏中图背景Url
		public String panel_small;// 推/弹窗应用竖屏大图背景Url
		public String banner_small;// 推/弹窗应用竖屏长图背景Url
		public String click_url;// 点击Url
		public String show_cb_url;// 曝光回调Url
		public AppInfo() {
		}
		/**
		 * Builds an entry from a config item, copying only name, icon URL, description and URL;
		 * every other field stays null.
		 */
		public AppInfo(ApplistConfigInfo.ConfigAppInfo configAppInfo) {
			this.name = configAppInfo.label;
			this.icon_url = configAppInfo.icon_url;
			this.desc = configAppInfo.description;
			this.url = configAppInfo.url;
		}
	     
	}
}
