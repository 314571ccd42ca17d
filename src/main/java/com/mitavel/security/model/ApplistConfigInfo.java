package com.mitavel.security.model;

import java.util.ArrayList;

public class ApplistConfigInfo {
	//应用安装列表的相关参数列配置
	public String type;// 类型
	public String version;// 配置版本号
	public ArrayList<ConfigAppInfo> app_list;// 应用列表

	/**
	 * Inner non-static class, so creating one needs an ApplistConfigInfo instance.
	 */
	public class ConfigAppInfo {
		public String label;// 应用名称
		public String icon_url;// 图标地址
		public String description;// 应用描述
		public String url;// 应用地址
		public ConfigAppInfo() {
		}

	}
}
