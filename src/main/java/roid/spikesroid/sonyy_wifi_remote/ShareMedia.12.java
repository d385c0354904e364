package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Map;

public class ShareMedia extends Activity {

	//----- Declaring member variables-------

	public static Map<String, Bitmap> thumbnailCache;
	AudioManager audioManager;
	int refreshHome;
	int isServerConnected;
	String[] commandArgs;
	String playerState;
	String[] positionInfo;
	ImageButton btnAllSelect;
	TextView warningText;
	ImageView statusIcon;
	ImageButton btnPlay;
	TextView volumeLevelText;
	Context context;
	ImageButton volumeBtn;
	TextView seekLevelText;
	MediaAdapter mediaAdapter;
	ImageView previewImage;
	TextView imageNameText;
	Dialog progressDialog2;
	String[] mediaPaths2;
	VideoView videoView;
	TextView artistLabel;
	SeekBar seekBar;
	ImageButton cancelSelectButton;
	BitmapDrawable background;
	TextView totalDurationLabel;
	View overlayView;
	TextView currentDurationLabel;
	View deleteBar;
	LinearLayout vbar;
	View audiosBar;
	VerticalSeekBar verticalVolumeBar2;
	boolean[] selectedPositions;
	RelativeLayout selectionPanel;
	long duration;
	LinearLayout actionBar;
	LinearLayout mediaTabsBars;
	ImageButton browseButton;
	int progressPercent = 0;
	PanelHideTimer cdTimer = null;
	int maxVolume2 = 0;
	String selectedPaths = "";
	/**
	 * -1 means no item; any other value must be a valid index into mediaPaths2.
	 */
	int selectedIndex = -1;
	Bitmap bitmap0 = null;
	int selectedCount = 0;
	ServerSocket serverSocket = null;
	int TOTAL_MEDIA_COUNT = 0;
	int MEDIA_SELECTION = 0;
	int mediaPanelTabSelected = 1;
	OutputStream outputStream = null;
	int clipPosition = 0;
	int currentVolume = 0;
	long mediaDuration = 0L;
	int pollingFlag = 1;
	/**
	 * 1 allows a clip switch and 0 blocks it until ClipSwitchTimer finishes.
	 */
	int clipSwitchFlag = 1;
	int columnCount = 1;

	// --------------------------------------------------

	public class WarningHideTimer extends CountDownTimer {

		/**
		 * Hides the warning text when it finishes. Ticks are ignored, so only the total time
		 * matters.
		 */
		public WarningHideTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			warningText.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Re-enables Previous/Next when it finishes.
	 */
	public class ClipSwitchTimer extends CountDownTimer {

		public ClipSwitchTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			clipSwitchFlag = 1;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Finds the player views, slides the panels in, starts position polling and attaches all
	 * playback control listeners. It must run before any of those view fields are used.
	 */
	public void initPlayerViews(String mediaName) {
		LinearLayout playerFooter = (LinearLayout) findViewById(R.id.player_footer_bg);
		RelativeLayout upperVideoPanel = (RelativeLayout) findViewById(R.id.upperVideoPanel);
		upperVideoPanel.setVisibility(View.VISIBLE);
		upperVideoPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_slow));

		playerFooter.setVisibility(View.VISIBLE);
		playerFooter.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up_slow));

		volumeLevelText = (TextView) findViewById(R.id.volumeLevelText);
		Button saveImageBtn = (Button) findViewById(R.id.savebtn);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		volumeBtn = (ImageButton) findViewById(R.id.volumeBtn);
		seekLevelText = (TextView) findViewById(R.id.seekLevelText);
		warningText = (TextView) findViewById(R.id.warningText);
		ImageButton btnOrientation = (ImageButton) findViewById(R.id.orientBtn);
		TextView titleText = (TextView) findViewById(R.id.mediaName);

		ImageButton Forward_Btn = (ImageButton) findViewById(R.id.btnForward);
		ImageButton Backward_Btn = (ImageButton) findViewById(R.id.btnBackward);
		ImageButton Next_Btn = (ImageButton) findViewById(R.id.btnNext);
		ImageButton Previous_Btn = (ImageButton) findViewById(R.id.btnPrevious);
		totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		videoView = (VideoView) findViewById(R.id.video_player_view);
		verticalVolumeBar2 = (VerticalSeekBar) findViewById(R.id.VerticalSeekBar);
		vbar = (LinearLayout) findViewById(R.id.vbar);

		// Sends volume opcode 2, the same call made when the volume bar opens, before position
		// polling starts with pollingFlag set.
		sendVolumeCommand(2, null, 0);
		pollingFlag = 1;
		startPositionPolling(0);

		// OnClick event to play
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					sendSignal(1, null, 0);
				} catch (Exception e) {
				}
			}
		});

		Forward_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Relative seeking is allowed only when columnCount is 1. Otherwise the
					// warning is flashed for 1 s.
					if (columnCount == 1) {
						sendSignal(4, "00:03:00", 1);
					} else {
						seekLevelText.setVisibility(View.GONE);
						warningText.setVisibility(View.VISIBLE);
						// cancel() on a fresh timer does nothing. Timers from earlier presses keep
						// running, so one of them may hide the warning before this one ends.
						CountDownTimer timer4 = new WarningHideTimer(1000, 1000);
						timer4.cancel();
						timer4.start();
					}
				} catch (Exception e) {
					System.out.println("GetTransportInfo failed...");
				}

			}
		});
		Backward_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (columnCount == 1) {
						sendSignal(4, "00:02:00", 2);
					} else {
						seekLevelText.setVisibility(View.GONE);
						warningText.setVisibility(View.VISIBLE);
						CountDownTimer timer3 = new WarningHideTimer(1000, 1000);
						timer3.cancel();
						timer3.start();
					}
				} catch (Exception e) {
					System.out.println("GetPositionInfo failed...");
				}
			}
		});

		Previous_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (clipSwitchFlag == 1) {
						// Accepted switches lock further Previous/Next presses until
						// ClipSwitchTimer finishes 3 s later.
						clipSwitchFlag = 0;
						CountDownTimer timer = new ClipSwitchTimer(3000, 1000);
						timer.start();

						// seconds part of the current playback position
						String temp_position = positionInfo[0];
						// If there is no colon, the seconds stay 0, which counts as "under 3 s" in
						// the check below.
						int i = temp_position.lastIndexOf(":");
						int splittedTime = 0;
						if (i != -1)
							splittedTime = Integer.parseInt(temp_position.substring(i + 1, temp_position.length()));

						// A switch is refused while the player is transitioning or within the
						// first 3 seconds of a clip, unless it is stopped. For example, "00:01:02"
						// is refused because 2 < 3.
						if (playerState.equals("transitioning") || splittedTime < 3) {

							if (!playerState.equals("stopped")) {
								// The refusal releases the lockout at once, so only accepted
								// switches hold the 3 s lock.
								clipSwitchFlag = 1;
								timer.cancel();
								seekLevelText.setVisibility(View.GONE);
								warningText.setVisibility(View.VISIBLE);
								CountDownTimer timer2 = new WarningHideTimer(2000, 1000);
								timer2.cancel();
								timer2.start();
								return;
							}

						}

						clipPosition--;
						// Going back from the first clip leaves the position at 0, but the 3 s
						// lock still runs.
						if (clipPosition != -1) {
							clipSelected(clipPosition);
							// The current stream and sockets are closed before connectRenderer
							// opens the next clip.
							outputStream.close();
							closeSockets();
							seekBar.setProgress(0);
							currentDurationLabel.setText("00:00" + " / ");
							totalDurationLabel.setText("00:00");
							connectRenderer(mediaPaths2[clipPosition]);
							Bitmap thumbnailPrevious1;
							thumbnailPrevious1 = ThumbnailUtils.createVideoThumbnail(mediaPaths2[clipPosition], 2);
							background = new BitmapDrawable(thumbnailPrevious1);
							statusIcon.setImageDrawable(background);
						} else
							clipPosition = 0;

					} else {
						seekLevelText.setVisibility(View.GONE);
						warningText.setVisibility(View.VISIBLE);
						CountDownTimer timer2 = new WarningHideTimer(2000, 1000);
						timer2.cancel();
						timer2.start();
						return;
					}
				} catch (Exception e) {
					System.out.println("previous clip failed...");
				}

			}
		});

		Next_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (clipSwitchFlag == 1) {
						clipSwitchFlag = 0;
						CountDownTimer timer = new ClipSwitchTimer(3000, 1000);

						timer.start();

						// seconds part of the current playback position
						String temp_position = positionInfo[0];
						int i = temp_position.lastIndexOf(":");
						int splittedTime = 0;
						if (i != -1)
							splittedTime = Integer.parseInt(temp_position.substring(i + 1, temp_position.length()));

						if (playerState.equals("transitioning") || splittedTime < 3) {

							if (!playerState.equals("stopped")) {
								clipSwitchFlag = 1;
								timer.cancel();
								seekLevelText.setVisibility(View.GONE);
								warningText.setVisibility(View.VISIBLE);
								CountDownTimer timer2 = new WarningHideTimer(2000, 1000);
								timer2.cancel();
								timer2.start();
								return;
							}

						}

						clipPosition++;
						// Going forward past the last clip clamps to the last index, and the 3 s
						// lock still runs.
						if (clipPosition < mediaPaths2.length) {
							clipSelected(clipPosition);
							outputStream.close();
							closeSockets();
							seekBar.setProgress(0);
							currentDurationLabel.setText("00:00" + " / ");
							totalDurationLabel.setText("00:00");
							connectRenderer(mediaPaths2[clipPosition]);
							Bitmap thumbnailNext2;
							thumbnailNext2 = ThumbnailUtils.createVideoThumbnail(mediaPaths2[clipPosition], 2);
							background = new BitmapDrawable(thumbnailNext2);
							statusIcon.setImageDrawable(background);
						} else
							clipPosition = mediaPaths2.length - 1;

					} else {
						seekLevelText.setVisibility(View.GONE);
						warningText.setVisibility(View.VISIBLE);
						CountDownTimer timer2 = new WarningHideTimer(2000, 1000);
						timer2.cancel();
						timer2.start();
						return;
					}
				} catch (Exception e) {
					System.out.println("next clip failed...");
				}

			}
		});

		volumeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The else-if means an INVISIBLE bar is left unchanged by this button.
				if (vbar.getVisibility() == View.GONE) {
					vbar.setVisibility(View.VISIBLE);
					vbar.bringToFront();
					sendVolumeCommand(2, null, 0);
				} else if (vbar.getVisibility() == View.VISIBLE) {
					vbar.setVisibility(View.GONE);
					if (cdTimer != null) {
						cdTimer.cancel();
					}

				}
			}
		});

		verticalVolumeBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is pushed only when the drag ends, not on every progress change.
				sendVolumeCommand(3, null, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				progressPercent = progress;
				// Maps the 0-100 bar onto 0..maxVolume2, rounding half up. For example, a max of
				// 15 at progress 50 gives 7.5, which becomes 8.
				currentVolume = Math.round(maxVolume2 * progress / 100.0f);
				volumeLevelText.setText("" + currentVolume);
				if (currentVolume == 0) {
					volumeBtn.setImageResource(R.drawable.mute_white);
					volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
				} else {
					volumeBtn.setImageResource(R.drawable.volume_white);
					volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
				if (arg0.isPressed()) {
					// The cast binds to mediaDuration before the multiply, and the result is read
					// as milliseconds. For example, 120000 at progress 50 gives 60000, shown as
					// "01:00".
					int seekProgress = ((int) mediaDuration * progress) / (100);

					long sec = (seekProgress / 1000) % 60;
					long min = (seekProgress / (60 * 1000)) % 60;
					// The hour field wraps at 24, so a position of 25 hours is formatted as
					// "01:..".
					long hr = (seekProgress / (60 * 60 * 1000)) % 24;
					final String str = String.format("%02d:%02d:%02d", hr, min, sec);
					String position_data[] = str.split(":");

					// When the hour is zero the label drops it and shows MM:SS only, while the
					// seek command below always sends HH:MM:SS.
					if (Integer.parseInt(position_data[0]) == 0) {
						String MM_SS = position_data[1] + ":" + position_data[2];
						seekLevelText.setText(MM_SS);
					} else {
						seekLevelText.setText(str);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				seekLevelText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				seekLevelText.setVisibility(View.GONE);
				int seekProgress = ((int) mediaDuration * arg0.getProgress()) / (100);

				long sec = (seekProgress / 1000) % 60;
				long min = (seekProgress / (60 * 1000)) % 60;
				long hr = (seekProgress / (60 * 60 * 1000)) % 24;
				final String str = String.format("%02d:%02d:%02d", hr, min, sec);
				sendSignal(4, str, 0);

			}
		});

	}

	// ----- IMAGE PROGRESS DIALOG ---- //

	public void showProgressDialog(Context contextSelected) {

		progressDialog2 = new Dialog(contextSelected, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// requestWindowFeature must come before setContentView, or Android throws.
		progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog2.setContentView(R.layout.transparent_progress_dialog);
		progressDialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		previewImage = (ImageView) progressDialog2.findViewById(R.id.currentImageBitmap);
		imageNameText = (TextView) progressDialog2.findViewById(R.id.currentImageName);
		// The rotate animation makes the preview image act as a busy indicator while the dialog is
		// shown.
		previewImage.startAnimation(AnimationUtils.loadAnimation(contextSelected, R.anim.rotate));

		progressDialog2.show();

	}

	/**
	 * selectedPaths holds entries joined as "path;path;". selectedPositions must already be
	 * allocated by enterSelectionMode, and clickedPosition must be below TOTAL_MEDIA_COUNT.
	 */
	public void toggleSelection(String Uri, int clickedPosition) {

		if (!selectedPaths.contains(Uri)) {
			selectedPositions[clickedPosition] = true;
			selectedCount++;
			selectedPaths += Uri + ";";
		} else {
			selectedPositions[clickedPosition] = false;
			selectedCount--;
			// String.replace removes every occurrence of "Uri;", not just the first.
			selectedPaths = selectedPaths.replace(Uri + ";", "");
		}
		artistLabel.setText(selectedCount + "  Items selected");

		// notifyDataSetChanged must run on the UI thread. If the caller is already there,
		// runOnUiThread runs it immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mediaAdapter.notifyDataSetChanged();
			}
		});

	}

	public void enterSelectionMode(int clickedPosition) {

		// A new array clears all flags, so the array length always equals TOTAL_MEDIA_COUNT as of
		// this call.
		selectedPositions = new boolean[TOTAL_MEDIA_COUNT];
		selectedPositions[clickedPosition] = true;
		selectedCount++;
		mediaTabsBars.setBackgroundColor(Color.parseColor("#404040"));
		artistLabel.setText(selectedCount + "  Items selected");
		MEDIA_SELECTION = 1;
		// The browse and cancel buttons are swapped only when the first media tab is active.
		if (mediaPanelTabSelected == 1) {
			browseButton.setVisibility(View.GONE);
			cancelSelectButton.setVisibility(View.VISIBLE);
		}
		selectedPaths += mediaPaths2[clickedPosition] + ";";

		actionBar.setVisibility(View.GONE);
		selectionPanel.setVisibility(View.VISIBLE);
		CheckBox allSelectBox = (CheckBox) findViewById(R.id.allSelectCheckBox);
		allSelectBox.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_slow_right1));

		TextView selectedCount = (TextView) findViewById(R.id.selectedCount);
		selectedCount.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out_fast));

		ImageButton dlnaLongClick = (ImageButton) findViewById(R.id.dlnaLongClick);
		dlnaLongClick.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out_fast));

		ImageButton shareLongClick = (ImageButton) findViewById(R.id.shareLongClick);
		shareLongClick.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out_fast));

		ImageButton deleteLongClick = (ImageButton) findViewById(R.id.deleteLongClick);
		deleteLongClick.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out_fast));

		overlayView.setVisibility(View.INVISIBLE);
		deleteBar.setVisibility(View.INVISIBLE);
		audiosBar.setVisibility(View.INVISIBLE);
		// selectedIndex -1 means nothing is pending. Otherwise bitmap0 is stored back into the
		// shared cache under that clip's path.
		if (selectedIndex != -1)
			thumbnailCache.put(mediaPaths2[selectedIndex], bitmap0);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mediaAdapter.notifyDataSetChanged();
			}
		});

	}

}
