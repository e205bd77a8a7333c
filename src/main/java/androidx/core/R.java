package androidx.core;

public final class R
{
	private R()
	{
	}

	public static final class attr
	{
		private attr()
		{
		}


		public static final int alpha = 0x7f040027;
		public static final int font = 0x7f0400da;
		public static final int fontProviderAuthority = 0x7f0400dc;
		public static final int fontProviderCerts = 0x7f0400dd;
		public static final int fontProviderFetchStrategy = 0x7f0400de;
		public static final int fontProviderFetchTimeout = 0x7f0400df;
		public static final int fontProviderPackage = 0x7f0400e0;
		public static final int fontProviderQuery = 0x7f0400e1;
		public static final int fontStyle = 0x7f0400e2;
		public static final int fontVariationSettings = 0x7f0400e3;
		public static final int fontWeight = 0x7f0400e4;
		public static final int ttcIndex = 0x7f040212;
	}

	public static final class color
	{
		private color()
		{
		}


		public static final int notification_action_color_filter = 0x7f060082;
		public static final int notification_icon_bg_color = 0x7f060083;
		public static final int ripple_material_light = 0x7f060091;
		public static final int secondary_text_default_material_light = 0x7f060096;
	}

	public static final class dimen
	{
		private dimen()
		{
		}


		public static final int compat_button_inset_horizontal_material = 0x7f070050;
		public static final int compat_button_inset_vertical_material = 0x7f070051;
		public static final int compat_button_padding_horizontal_material = 0x7f070052;
		public static final int compat_button_padding_vertical_material = 0x7f070053;
		public static final int compat_control_corner_material = 0x7f070054;
		public static final int compat_notification_large_icon_max_height = 0x7f070055;
		public static final int compat_notification_large_icon_max_width = 0x7f070056;
		public static final int notification_action_icon_size = 0x7f0700c3;
		public static final int notification_action_text_size = 0x7f0700c4;
		public static final int notification_big_circle_margin = 0x7f0700c5;
		public static final int notification_content_margin_start = 0x7f0700c6;
		public static final int notification_large_icon_height = 0x7f0700c7;
		public static final int notification_large_icon_width = 0x7f0700c8;
		public static final int notification_main_column_padding_top = 0x7f0700c9;
		public static final int notification_media_narrow_margin = 0x7f0700ca;
		public static final int notification_right_icon_size = 0x7f0700cb;
		public static final int notification_right_side_padding_top = 0x7f0700cc;
		public static final int notification_small_icon_background_padding = 0x7f0700cd;
		public static final int notification_small_icon_size_as_large = 0x7f0700ce;
		public static final int notification_subtext_size = 0x7f0700cf;
		public static final int notification_top_pad = 0x7f0700d0;
		public static final int notification_top_pad_large_text = 0x7f0700d1;
	}

	public static final class drawable
	{
		private drawable()
		{
		}


		public static final int notification_action_background = 0x7f08008f;
		public static final int notification_bg = 0x7f080090;
		public static final int notification_bg_low = 0x7f080091;
		public static final int notification_bg_low_normal = 0x7f080092;
		public static final int notification_bg_low_pressed = 0x7f080093;
		public static final int notification_bg_normal = 0x7f080094;
		public static final int notification_bg_normal_pressed = 0x7f080095;
		public static final int notification_icon_background = 0x7f080097;
		public static final int notification_template_icon_bg = 0x7f080098;
		public static final int notification_template_icon_low_bg = 0x7f080099;
		public static final int notification_tile_bg = 0x7f08009a;
		public static final int notify_panel_notification_icon_bg = 0x7f08009b;
	}

	public static final class id
	{
		private id()
		{
		}


		public static final int action_container = 0x7f09000e;
		public static final int action_divider = 0x7f090010;
		public static final int action_image = 0x7f090011;
		public static final int action_text = 0x7f090017;
		public static final int actions = 0x7f090018;
		public static final int async = 0x7f090021;
		public static final int blocking = 0x7f090026;
		public static final int chronometer = 0x7f090077;
		public static final int forever = 0x7f0900b2;
		public static final int icon = 0x7f0900c2;
		public static final int icon_group = 0x7f0900c3;
		public static final int info = 0x7f090110;
		public static final int italic = 0x7f090112;
		public static final int line1 = 0x7f090118;
		public static final int line3 = 0x7f090119;
		public static final int normal = 0x7f090135;
		public static final int notification_background = 0x7f090136;
		public static final int notification_main_column = 0x7f090137;
		public static final int notification_main_column_container = 0x7f090138;
		public static final int right_icon = 0x7f090189;
		public static final int right_side = 0x7f09018a;
		public static final int tag_transition_group = 0x7f0901ca;
		public static final int tag_unhandled_key_event_manager = 0x7f0901cb;
		public static final int tag_unhandled_key_listeners = 0x7f0901cc;
		public static final int text = 0x7f0901cd;
		public static final int text2 = 0x7f0901ce;
		public static final int time = 0x7f090275;
		public static final int title = 0x7f090276;
	}

	public static final class integer
	{
		private integer()
		{
		}


		public static final int status_bar_notification_info_maxnum = 0x7f0a000f;
	}

	public static final class layout
	{
		private layout()
		{
		}


		public static final int notification_action = 0x7f0c005a;
		public static final int notification_action_tombstone = 0x7f0c005b;
		public static final int notification_template_custom_big = 0x7f0c0063;
		public static final int notification_template_icon_group = 0x7f0c0064;
		public static final int notification_template_part_chronometer = 0x7f0c0068;
		public static final int notification_template_part_time = 0x7f0c0069;
	}

	public static final class string
	{
		private string()
		{
		}


		public static final int status_bar_notification_info_overflow = 0x7f0f007a;
	}

	public static final class style
	{
		private style()
		{
		}


		public static final int TextAppearance_Compat_Notification = 0x7f10011b;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f10011c;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f10011e;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f100121;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f100123;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f1001ca;
		public static final int Widget_Compat_NotificationActionText = 0x7f1001cb;
	}

	public static final class styleable
	{
		private styleable()
		{
		}


		public static final int[] ColorStateListItem = {0x10101a5, 0x101031f, 0x7f040027};
		public static final int ColorStateListItem_alpha = 2;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int[] FontFamily = {0x7f0400dc, 0x7f0400dd, 0x7f0400de, 0x7f0400df, 0x7f0400e0, 0x7f0400e1};
		public static final int[] FontFamilyFont = {0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f0400da, 0x7f0400e2, 0x7f0400e3, 0x7f0400e4, 0x7f040212};
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] GradientColor = {0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513};
		public static final int[] GradientColorItem = {0x10101a5, 0x1010514};
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_type = 2;
	}
}
