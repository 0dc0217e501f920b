package com.jalrarix.core;

/** The core library's resource ids, as merged into the app (same values as the app's R). */
public final class R {
	public static final class id {
		public static int loading_process_dialog_progressBar = 0x7f07006f;
		public static int loading_text = 0x7f070070;
		public static int more = 0x7f07017b;
		public static int more_progress = 0x7f07017c;
		public static int pull_to_refresh_image = 0x7f070180;
		public static int pull_to_refresh_progress = 0x7f07017e;
		public static int pull_to_refresh_text = 0x7f07017f;
	}
	public static final class layout {
		public static int dialog_loading = 0x7f030015;
		public static int pull_to_item_footer = 0x7f030062;
		public static int pull_to_refresh_header = 0x7f030063;
	}
	public static final class raw {
		public static int msg2 = 0x7f050000;
	}
	public static final class string {
		public static int pull_to_load_more_label = 0x7f0c0015;
		public static int pull_to_load_more_release_label = 0x7f0c0016;
		public static int pull_to_refresh_pull_label = 0x7f0c0011;
		public static int pull_to_refresh_refreshing_label = 0x7f0c0013;
		public static int pull_to_refresh_release_label = 0x7f0c0012;
		public static int text_http_parse_error = 0x7f0c000c;
		public static int text_http_request_error = 0x7f0c000b;
		public static int text_network_unavailable = 0x7f0c000a;
		public static int version_cancel = 0x7f0c002a;
		public static int version_current_is_newset = 0x7f0c0029;
		public static int version_network_disconnection = 0x7f0c002c;
		public static int version_update_immediately = 0x7f0c0028;
		public static int version_update_newver = 0x7f0c0027;
		public static int version_update_title = 0x7f0c0026;
	}
	public static final class styleable {
		public static int[] PullGridView = { 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009 };
		public static int PullGridView_colNums = 0;
		public static int PullGridView_horizontalSpacing = 1;
		public static int PullGridView_verticalSpacing = 2;
		public static int PullGridView_stretchMode = 3;
	}
	public static final class style {
		public static int dialog = 0x7f0d0012;
	}
}
