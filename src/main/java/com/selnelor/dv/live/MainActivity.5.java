package com.selnelor.dv.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import java.util.Locale;

/**
 * Live view screen. Most controls are driven from G.dv in one of two ways: string modes (Strmode,
 * workStateStr) or numeric modes (Nomode, workState).
 */
public class MainActivity extends BaseActivity {
	private TextView tvCaptureInfo;
	private TextView tvRecordTime;
	private TextView tvCountDownTime;
	private ImageView ivRecordSign;
	private ImageView ivLoopRecording;
	private ImageView ivCountDownBackground;
	private View coverOnPowerOff;

	private ImageView ivSettings;
	private ImageView ivBrowseFile;
	private ImageView ivModeMenu;
	private ImageView ivCommand;
	private ImageView ivPower;
	private ImageView ivCaptureType;
	private ImageView exit_quick_video;
	private View layoutSetMode;
	private RelativeLayout layoutSetCapture;

	/**
	 * Starts true and is never changed here.
	 */
	private boolean isShowOverlay = true;

	/**
	 * The status argument is not read. Everything shown here comes from G.dv.
	 */
	private void updateSettingBarStr(int status) {
		// The settings icon and the capture-settings row are usable only in the WORKING_END state.
		if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
			ivSettings.setVisibility(View.VISIBLE);
			layoutSetCapture.setEnabled(true);
		} else {
			ivSettings.setVisibility(View.INVISIBLE);
			layoutSetCapture.setEnabled(false);
		}

		// Only a sleeping device shows coverOnPowerOff. Every path leaves ivPower invisible.
		if (G.dv.supportWakeSleep()) {
			if (G.dv.isSleeping) {
				ivPower.setVisibility(View.INVISIBLE);
				coverOnPowerOff.setVisibility(View.VISIBLE);
			} else if (isShowOverlay && G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
				ivPower.setVisibility(View.INVISIBLE);
				coverOnPowerOff.setVisibility(View.INVISIBLE);
			} else {
				ivPower.setVisibility(View.INVISIBLE);
				coverOnPowerOff.setVisibility(View.INVISIBLE);
			}
		} else {
			ivPower.setVisibility(View.INVISIBLE);
			coverOnPowerOff.setVisibility(View.INVISIBLE);
		}
		// Plain video and photo modes have no extra capture setting, so the row is removed from
		// layout. A mode listed in none of the branches below keeps its current row visibility.
		if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) || G.dv.Strmode.equals(CameraParmeras.CarMode) || G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.NewCarLooping) || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
				|| G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto) || G.dv.Strmode.equals(CameraParmeras.SlowRec) || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion) || G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewUnderWater) || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)
				|| G.dv.Strmode.equals(CameraParmeras.NewRawPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto) || G.dv.Strmode.equals(CameraParmeras.LONG_EXPOSURE)) {
			layoutSetCapture.setVisibility(View.GONE);
		} else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse) || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			// Drawable lookup key: lowercase the modelExchage result, then strip spaces. Example:
			// "Night Timelapse Photo" becomes "nighttimelapsephoto", which gives
			// ic_image_nighttimelapsephoto.
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			// An interval of 0 or less is shown as "0.5". Example: 0 gives "0.5" and 5 gives "5".
			String interval = G.dv.prefer.recordTimelapse > 0 ? Integer.toString(G.dv.prefer.recordTimelapse) : "0.5";
			// The new app shows the device-supplied GeneralPurposeCurrentValue, passed through
			// changeStr with the UI language. The old app formats a local preference instead. The
			// same split repeats in the branches below.
			if (CameraParmeras.IsNewAPP) {
				tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
			} else {
				tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, interval));
			}
		} else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			if (CameraParmeras.IsNewAPP) {
				tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
			} else {
				tvCaptureInfo.setText(getString(R.string.format_timelpase, G.dv.prefer.timelapseInterval));
			}
		} else if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			if (CameraParmeras.IsNewAPP) {
				tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
			} else {
				tvCaptureInfo.setText(getString(R.string.format_burst_rate, G.dv.prefer.burstCount));
			}
		} else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			if (CameraParmeras.IsNewAPP) {
				tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
			} else {
				tvCaptureInfo.setText(getString(R.string.format_timer, G.dv.prefer.timerCountDown));
			}
		} else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
		} else if (G.dv.Strmode.endsWith(CameraParmeras.NewLapseBurst)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
		}
	}

	private void updateCommandBar() {
		// workState 3 is the only state that shows the file browser and mode menu.
		if (G.dv.workState != 3) {
			ivBrowseFile.setVisibility(View.INVISIBLE);
			layoutSetMode.setVisibility(View.INVISIBLE);
		} else {
			ivBrowseFile.setVisibility(View.VISIBLE);
			layoutSetMode.setVisibility(View.VISIBLE);
		}

		// The mode menu drawable is chosen by level, so its level ranges must match the Nomode
		// numbers.
		ivModeMenu.setImageLevel(G.dv.Nomode);

		// 0, 10 and 12 always show a plain capture button. 1 and 11 switch to a stop button while
		// workState is 2 or 1 respectively. 20 to 24 are recording modes.
		switch (G.dv.Nomode) {
			case 0:
			case 10:
			case 12:
				ivCommand.setImageResource(R.drawable.selector_capture);
				break;
			case 1:
				if (G.dv.workState == 2) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
				break;
			case 11:
				if (G.dv.workState == 1) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
				break;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				// This set of states (0, 4, 5) must match the one in updateVideoArea, so the stop
				// button and the recording overlay appear together.
				if ((G.dv.workState == 0) ||
						(G.dv.workState == 5) ||
						(G.dv.workState == 4)) {
					ivCommand.setImageResource(R.drawable.selector_record_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_record_start);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * String-mode counterpart of updateCommandBar. Browse and mode controls are always shown,
	 * whatever the state.
	 */
	private void updateCommandBarStr() {
		ivBrowseFile.setVisibility(View.VISIBLE);
		layoutSetMode.setVisibility(View.VISIBLE);

		// Every mode in this list gets the record start/stop button, including the time-lapse and
		// quick modes.
		if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) || G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.CarMode) || G.dv.Strmode.equals(CameraParmeras.NewCarLooping) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
				|| G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) || G.dv.Strmode.equals(CameraParmeras.VideoPhoto) || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto) || G.dv.Strmode.equals(CameraParmeras.SlowRec) || G.dv.Strmode.equals(CameraParmeras.NewUnderWater) || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
				|| G.dv.Strmode.equals(CameraParmeras.NewTimeStretch) || G.dv.Strmode.equals(CameraParmeras.NewQuickVideo) || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion) || G.dv.Strmode.equals(CameraParmeras.NewManualRecsnap)) {
			String mode = "ic_image_" + modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivModeMenu.setImageResource(getResources().getIdentifier(mode, "drawable", getPackageName()));
			// This is a reference comparison, so workStateStr must hold the same String instance
			// as the constant.
			if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
				ivCommand.setImageResource(R.drawable.selector_record_stop);
			} else {
				ivCommand.setImageResource(R.drawable.selector_record_start);
			}
		} else {
			// A mode matched by none of the tests below leaves ivCommand showing its previous
			// image.
			if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)) {
				ivCommand.setImageResource(R.drawable.selector_capture);
			} else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
			} else if (G.dv.Strmode.equals(CameraParmeras.NewLapseBurst)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
			} else if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
				ivCommand.setImageResource(R.drawable.selector_capture);
			} else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
			} else if (G.dv.Strmode.equals(CameraParmeras.NewRawPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto) || G.dv.Strmode.equals(CameraParmeras.LONG_EXPOSURE)) {
				ivCommand.setImageResource(R.drawable.selector_capture);
			}
			String mode = "ic_image_" + modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			// If modelExchage returns "", the lookup is for "ic_image_", and getIdentifier gives 0
			// when no such drawable exists.
			ivModeMenu.setImageResource(getResources().getIdentifier(mode, "drawable", getPackageName()));
		}
	}

	// Maps a mode name to the key used to look up its drawable.
	private String modelExchage(String model) {
		// Each test assigns the literal to mode before comparing, so mode briefly holds the last
		// name tried. The final else resets it to "". model must not be null.
		String mode = "NormalVideo";
		if (model.equals(mode) || model.equals("Normal Video")) {
			mode = "NormalVideo";
		} else if (model.equals((mode = "VideoLapse")) || model.equals("Timelapse Video")) {
			mode = "VideoLapse";
		} else if (model.equals((mode = "SlowRec")) || model.equals("Slow Motion")) {
			mode = "SlowRec";
		} else if (model.equals((mode = "CarMode")) || model.equals("Car Looping")) {
			mode = "CarMode";
		} else if (model.equals((mode = "VideoPhoto")) || model.equals("Video and Photo")) {
			mode = "VideoPhoto";
		} else if (model.equals("Quick Video") || model.equals("Quick video")) {
			mode = "quickvideo";
		} else if (model.equals((mode = "Quick Stories")) || model.equals("Quick Stories")) {
			mode = "Quick Stories";
		} else if (model.equals((mode = "Under Water")) || model.equals("Under Water")) {
			mode = "Under Water";
		} else if (model.equals((mode = "Time Stretch")) || model.equals("Time Stretch")) {
			mode = "Time Stretch";
		} else if (model.equals((mode = "NormalPhoto")) || model.equals("Normal Photo")) {
			mode = "NormalPhoto";
		} else if (model.equals((mode = "PhotoLapse")) || model.equals("Timelapse Photo")) {
			mode = "PhotoLapse";
		} else if (model.equals((mode = "TimerPhoto")) || model.equals("Timing Photo")) {
			mode = "TimerPhoto";
		} else if (model.equals((mode = "Burst")) || model.equals("Burst Photo")) {
			mode = "Burst";
		} else if (model.equals((mode = "Night Photo")) || model.equals("Night Photo")) {
			mode = "Night Photo";
		} else if (model.equals((mode = "Night Timelapse Photo")) || model.equals("Night Timelapse Photo") || "Long Exposure".equals(model)) {
			mode = "Night Timelapse Photo";
		} else if (model.equals((mode = "Raw Photo")) || model.equals("Raw Photo")) {
			mode = "Raw Photo";
		} else if ("Loop Video".equals(model)) {
			mode = "Loop Video";
		} else if (model.equals("Manual Recsnap")) {
			mode = "ManualRecsnap";
		} else if (model.equals("Lapse Burst")) {
			mode = "LapseBurst";
		} else {
			// Unknown names yield "", so drawable lookups become just "ic_image_".
			mode = "";
		}
		return mode;
	}

	/**
	 * Shows or hides the recording and countdown overlay. The new app decides by Strmode and
	 * workStateStr, the old app by Nomode and workState.
	 */
	private void updateVideoArea() {
		if (CameraParmeras.IsNewAPP) {
			if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) || G.dv.Strmode.equals(CameraParmeras.CarMode) || G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.NewCarLooping) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
					|| G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) || G.dv.Strmode.equals(CameraParmeras.VideoPhoto) || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto) || G.dv.Strmode.equals(CameraParmeras.SlowRec) || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch) || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
					|| G.dv.Strmode.equals(CameraParmeras.NewQuickVideo) || G.dv.Strmode.equals(CameraParmeras.NewUnderWater) || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)) {
				// When idle, clear the whole overlay and stop. The visibility settings below apply
				// only while a recording is running.
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
					hideAllVideoOSD();
					return;
				}
				tvCountDownTime.setVisibility(View.INVISIBLE);
				ivCountDownBackground.setVisibility(View.INVISIBLE);
				ivRecordSign.setVisibility(View.VISIBLE);
				tvRecordTime.setVisibility(View.VISIBLE);
				// Only time-lapse video turns the loop indicator on here. This branch never hides
				// it again.
				if (G.dv.Strmode.equals(CameraParmeras.VideoLapse) || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
					ivLoopRecording.setVisibility(View.VISIBLE);
				}
				if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
					tvRecordTime.setVisibility(View.INVISIBLE);
				}
				if (G.dv.Strmode.equals(CameraParmeras.NewQuickVideo)) {
					exit_quick_video.setVisibility(View.VISIBLE);
				}
			} else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto) || G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) || G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)
					|| G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
					hideAllVideoOSD();
					return;
				}
				tvCountDownTime.setVisibility(View.INVISIBLE);
				ivCountDownBackground.setVisibility(View.INVISIBLE);
				ivRecordSign.setVisibility(View.GONE);
				ivLoopRecording.setVisibility(View.GONE);
				if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
					tvRecordTime.setVisibility(View.INVISIBLE);
				} else {
					tvRecordTime.setVisibility(View.VISIBLE);
				}
			}
		} else {
			switch (G.dv.Nomode) {
				case 0:
				case 10:
				case 12:
					hideAllVideoOSD();
					break;
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
					if ((G.dv.workState == 0) || (G.dv.workState == 5) || (G.dv.workState == 4)) {
						tvCountDownTime.setVisibility(View.INVISIBLE);
						ivCountDownBackground.setVisibility(View.INVISIBLE);
						ivRecordSign.setVisibility(View.VISIBLE);
						tvRecordTime.setVisibility(View.VISIBLE);
						// In numeric mode, only mode 21 shows the loop-recording indicator.
						if (G.dv.Nomode == 21) {
							ivLoopRecording.setVisibility(View.VISIBLE);
						}
					} else {
						hideAllVideoOSD();
					}
					break;
				case 1:
					// In mode 1 with workState 2, only the countdown and its background are shown.
					// The record sign and time are hidden.
					if (G.dv.workState == 2) {
						tvCountDownTime.setVisibility(View.VISIBLE);
						ivCountDownBackground.setVisibility(View.VISIBLE);
						ivLoopRecording.setVisibility(View.GONE);
						ivRecordSign.setVisibility(View.INVISIBLE);
						tvRecordTime.setVisibility(View.INVISIBLE);
					} else {
						hideAllVideoOSD();
					}
					break;
				case 11:
					// In mode 11 with workState 1, only the elapsed time is shown.
					if (G.dv.workState == 1) {
						tvCountDownTime.setVisibility(View.INVISIBLE);
						ivCountDownBackground.setVisibility(View.INVISIBLE);
						ivRecordSign.setVisibility(View.GONE);
						ivLoopRecording.setVisibility(View.GONE);
						tvRecordTime.setVisibility(View.VISIBLE);
					} else {
						hideAllVideoOSD();
					}
					break;
				default:
					break;
			}
		}
	}

}
