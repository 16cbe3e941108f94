package com.quadaren.emptylayout;

public final class R {

	private R() {
	}

	public static final class attr {

		private attr() {
		}

		public static final int matProg_barColor = 2130903784;
		public static final int matProg_barSpinCycleTime = 2130903785;
		public static final int matProg_barWidth = 2130903786;
		public static final int matProg_circleRadius = 2130903787;
		public static final int matProg_fillRadius = 2130903788;
		public static final int matProg_linearProgress = 2130903789;
		public static final int matProg_progressIndeterminate = 2130903790;
		public static final int matProg_rimColor = 2130903791;
		public static final int matProg_rimWidth = 2130903792;
		public static final int matProg_spinSpeed = 2130903793;
	}

	public static final class color {

		private color() {
		}

		public static final int common_drak_gray = 2131034323;
		public static final int common_gray = 2131034324;
		public static final int success_stroke_color = 2131034856;
	}

	public static final class dimen {

		private dimen() {
		}

		public static final int activity_horizontal_margin = 2131099726;
		public static final int alert_width = 2131099728;
		public static final int common_circle_width = 2131099747;
		public static final int common_dimens_12 = 2131099748;
		public static final int common_dimens_16 = 2131099749;
		public static final int common_dimens_24 = 2131099750;
		public static final int common_dimens_3 = 2131099751;
		public static final int common_dimens_32 = 2131099752;
		public static final int common_dimens_48 = 2131099753;
		public static final int common_dimens_5 = 2131099754;
		public static final int common_dimens_8 = 2131099755;
		public static final int progress_circle_radius = 2131100228;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int common_orange_clickable = 2131165367;
		public static final int data_empty = 2131165371;
		public static final int data_net_error = 2131165372;
		public static final int ic_empty = 2131165467;
		public static final int ic_error = 2131165468;
		public static final int ic_loading = 2131165469;
		public static final int shape_refresh_button = 2131165605;
	}

	public static final class id {

		private id() {
		}

		public static final int buttonEmpty = 2131296560;
		public static final int buttonError = 2131296561;
		public static final int buttonLoading = 2131296562;
		public static final int imageViewLoading = 2131297016;
		public static final int textViewMessage = 2131297961;
	}

	public static final class layout {

		private layout() {
		}

		public static final int view_empty = 2131493537;
		public static final int view_error = 2131493538;
		public static final int view_loading = 2131493539;
	}

	public static final class string {

		private string() {
		}

		public static final int action_settings = 2131755179;
		public static final int app_name = 2131755199;
		public static final int empty_button = 2131755529;
		public static final int error_button = 2131755532;
		public static final int error_message = 2131755533;
		public static final int loading_button = 2131756253;
		public static final int loading_message = 2131756254;
	}

	public static final class style {

		private style() {
		}

		public static final int AppBaseTheme = 2131820561;
		public static final int AppTheme = 2131820562;
		public static final int BaseHintTextView = 2131820755;
	}

	public static final class styleable {

		private styleable() {
		}

		public static final int[] ProgressWheel = { 2130903784, 2130903785,
				2130903786, 2130903787, 2130903788, 2130903789, 2130903790,
				2130903791, 2130903792, 2130903793, 2130904035, 2130904036,
				2130904037, 2130904038, 2130904039, 2130904040, 2130904041,
				2130904042, 2130904043, 2130904044, 2130904045, 2130904046,
				2130904047, 2130904048 };
		public static final int ProgressWheel_matProg_barColor = 0;
		public static final int ProgressWheel_matProg_barSpinCycleTime = 1;
		public static final int ProgressWheel_matProg_barWidth = 2;
		public static final int ProgressWheel_matProg_circleRadius = 3;
		public static final int ProgressWheel_matProg_fillRadius = 4;
		public static final int ProgressWheel_matProg_linearProgress = 5;
		public static final int ProgressWheel_matProg_progressIndeterminate = 6;
		public static final int ProgressWheel_matProg_rimColor = 7;
		public static final int ProgressWheel_matProg_rimWidth = 8;
		public static final int ProgressWheel_matProg_spinSpeed = 9;
		public static final int ProgressWheel_pwBarColor = 10;
		public static final int ProgressWheel_pwBarLength = 11;
		public static final int ProgressWheel_pwBarWidth = 12;
		public static final int ProgressWheel_pwCircleColor = 13;
		public static final int ProgressWheel_pwContourColor = 14;
		public static final int ProgressWheel_pwContourSize = 15;
		public static final int ProgressWheel_pwDelayMillis = 16;
		public static final int ProgressWheel_pwRadius = 17;
		public static final int ProgressWheel_pwRimColor = 18;
		public static final int ProgressWheel_pwRimWidth = 19;
		public static final int ProgressWheel_pwSpinSpeed = 20;
		public static final int ProgressWheel_pwText = 21;
		public static final int ProgressWheel_pwTextColor = 22;
		public static final int ProgressWheel_pwTextSize = 23;
	}
}
