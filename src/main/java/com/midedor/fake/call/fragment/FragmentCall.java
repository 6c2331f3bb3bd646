/*
 * Lets the user set up a scheduled fake incoming call, with caller name, number and label, photo,
 * delay, incoming-call screen, ringtone, vibration and voice file. Every view handler and every
 * activity result writes into one shared ContactProfile, callSettings, which onCreateView creates
 * and fills from the JSON draft kept in AppSettings. onPause writes the edited fields back into
 * that draft. Pickers run as activities under request codes 0 to 6, and onActivityResult
 * dispatches on those codes. Save turns the chosen delay into a deadline, inserts the call through
 * ContactLoader, sets an alarm under the returned id and starts the service helper.
 */
package com.midedor.fake.call.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.baselib.utils.PickerUtils;
import com.midedor.baselib.utils.ScreenUtils;
import com.midedor.baselib.utils.ServiceHelper;
import com.midedor.fake.call.FakeCallActivity;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.R;
import com.midedor.fake.call.SettingActivity;
import com.midedor.fake.call.UiSelectActivity;
import com.midedor.fake.call.VoiceActivity;
import com.midedor.fake.call.adapter.ContactAdapter;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.ContactLoader;
import com.midedor.fake.call.util.DeviceInfo;
import com.midedor.fake.call.util.ScheduleAlarmManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Doubles as the click listener for every tappable view in its layout, so onClick tells the
 * sources apart by view id.
 */
public class FragmentCall extends Fragment implements View.OnClickListener {

	ImageView headPhoto;
	private ImageView contactButton;
	AutoCompleteTextView nameInput;
	EditText phoneInput;
	TextView phoneTypeText;
	private TextView voiceNameText;
	private ImageView vibrateBox;
	private TextView incomingUiText;
	private TextView ringNameText;
	private RelativeLayout ringLayout;
	private RelativeLayout voiceLayout;
	private RelativeLayout vibrateLayout;
	private RelativeLayout incomingUiLayout;
	private Button saveButton;

	
	/**
	 * Round placeholder decoded once per view creation; shown whenever no photo can be decoded,
	 * and recycled in onDestroy.
	 */
	Bitmap defaultPhoto;
	/**
	 * Source bitmap of the current caller photo before it is made round; headPhoto shows the round
	 * copy.
	 */
	private Bitmap photoBitmap;	
	/**
	 * The model shared by all handlers; it is null until onCreateView runs, so onPause and the
	 * click handlers depend on that method having run first.
	 */
	ContactProfile callSettings;
	/**
	 * Created on the first successful save and reused on later saves.
	 */
	private ServiceHelper scheduler;
	
	private ContactAdapter nameAdapter;
	/**
	 * Target file of the last crop request, set by createCropIntent; when it is null, a crop
	 * result (code 3) is dropped.
	 */
	private File photoFile;
	/**
	 * These indices are stored through setTimeSelect, index timeOptionViews and pick the delay in
	 * the save switch, so their values must stay 0 to 5 in this order.
	 */
	private final int optionNow = 0;
	private final int option15Sec = 1;
	private final int option30Sec = 2;
	private final int option1Min = 3;
	private final int option3Min = 4;
	/**
	 * Has no case in the save switch, so a custom selection keeps the deadline that the date/time
	 * dialog already wrote.
	 */
	final int optionCustom = 5;
	/**
	 * Length of timeOptionViews; it is not a selectable option.
	 */
	private final int optionMax = 6;
	/**
	 * Replaced in onCreateView by 196dp in pixels; for example, density 2.0 gives (int)(392 + 0.5)
	 * = 392, the square size requested from the crop activity.
	 */
	private int photoSize = 196;
	TextView[] timeOptionViews = new TextView[optionMax];
	private LinearLayout phoneTypeLayout;
	
	/**
	 * Stores the section number in the arguments under the key "index".
	 */
	public static FragmentCall newInstance(int sectionNumber) {
		FragmentCall fragment = new FragmentCall();
		Bundle args = new Bundle();
		args.putInt("index", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Name and number live only in the EditTexts until save, so they are copied in here
		// untrimmed, and the whole profile is stored as the last-call JSON that onCreateView
		// restores.
		callSettings.setName(nameInput.getText().toString());
		callSettings.setNumber(phoneInput.getText().toString());
		AppSettings.getInstance(getActivity()).setLastCall(callSettings.toJson());
		AppSettings.getInstance(getActivity()).saveSettings(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_call, null);
		
		if (getActivity() == null) {
			CallUtils.restartApp(getActivity());
			return rootView;
		}
		Analytics.logPage(getActivity(), "信息页面");
		// A fresh profile on every view creation; the stored draft below overwrites its defaults.
		callSettings = new ContactProfile();
		
		// Converts 196dp to pixels, adding 0.5 so the int cast rounds to the nearest pixel.
		photoSize = (int)(196*ScreenUtils.getDensity(getActivity())+0.5f);
		defaultPhoto = CallUtils.toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_50x_img_no_image));
		
		headPhoto = (ImageView) rootView.findViewById(R.id.head_photo);
		headPhoto.setOnClickListener(this);
		
		contactButton = (ImageView) rootView.findViewById(R.id.contact);
		contactButton.setOnClickListener(this);
		
		phoneInput = (EditText) rootView.findViewById(R.id.phone_number);
		
		nameInput = (AutoCompleteTextView) rootView.findViewById(R.id.name);
		nameAdapter = new ContactAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
		nameInput.setAdapter(nameAdapter);
		nameInput.setOnItemClickListener(new ContactSearchClickListener(this));
		// Posted to the view's message queue, so it runs only after onCreateView has returned and
		// the setText calls below have run.
		nameInput.post(new DismissDropDownRunnable(this));
		
		phoneTypeLayout = (LinearLayout) rootView.findViewById(R.id.phone_type_layout);
		phoneTypeLayout.setOnClickListener(this);
		phoneTypeText = (TextView) rootView.findViewById(R.id.phone_type);
		
		// Each slot must hold the view whose id matches that constant, because onClick and
		// highlightTimeOption both rely on the same index.
		timeOptionViews[optionNow] = (TextView) rootView.findViewById(R.id.now);
		timeOptionViews[option15Sec] = (TextView) rootView.findViewById(R.id.s_15);
		timeOptionViews[option30Sec] = (TextView) rootView.findViewById(R.id.s_30);
		timeOptionViews[option1Min] = (TextView) rootView.findViewById(R.id.min_1);
		timeOptionViews[option3Min] = (TextView) rootView.findViewById(R.id.mins_3);
		timeOptionViews[optionCustom] = (TextView) rootView.findViewById(R.id.custom_time);
		for (int i = 0;i < timeOptionViews.length;++i) {
			timeOptionViews[i].setOnClickListener(this);
		}
		
		incomingUiLayout = (RelativeLayout) rootView.findViewById(R.id.incoming_ui_layout);
		incomingUiLayout.setOnClickListener(this);
		incomingUiText = (TextView) rootView.findViewById(R.id.incoming_ui);
		
		ringLayout = (RelativeLayout) rootView.findViewById(R.id.ring_layout);
		ringLayout.setOnClickListener(this);
		ringNameText = (TextView) rootView.findViewById(R.id.ring_name);
		
		vibrateLayout = (RelativeLayout) rootView.findViewById(R.id.vibrate_layout);
		vibrateLayout.setOnClickListener(this);
		vibrateBox = (ImageView) rootView.findViewById(R.id.vibrate_box);
		
		voiceLayout = (RelativeLayout) rootView.findViewById(R.id.voice_layout);
		voiceLayout.setOnClickListener(this);
		voiceNameText = (TextView) rootView.findViewById(R.id.voice_name);
		
		saveButton = (Button) rootView.findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		
		// An empty string means no draft has been saved yet, so the new profile's defaults are
		// kept.
		String fakeSettings = AppSettings.getInstance(getActivity()).getLastCall();
		if (!fakeSettings.equals("")) {
			callSettings.fromJson(fakeSettings);
		}
		
		// Defaults apply only when both fields are empty; a profile with just one of them filled
		// is left as it is.
		if (callSettings.getName().equals("") && callSettings.getNumber().equals("")) {
			callSettings.setName(getString(R.string.unknown));
			callSettings.setNumber("202-456-7041");
		}
		
		// A cropped file path takes precedence over a contact photo URI; if decoding fails,
		// photoBitmap stays null and the placeholder is shown.
		if (!callSettings.getHeadPath().equals("")) {
			photoBitmap = BitmapFactory.decodeFile(callSettings.getHeadPath());
		} else if (!callSettings.getHeadUri().equals("")){
			photoBitmap = CallUtils.loadContactPhotoBitmap(getActivity().getContentResolver(), 
					callSettings.getHeadUri());
		}
		if (photoBitmap == null) {
			headPhoto.setImageBitmap(defaultPhoto);
		} else {
			headPhoto.setImageBitmap(CallUtils.toCircleBitmap(photoBitmap));
		}
		
		nameInput.setText(callSettings.getName());
		phoneInput.setText(callSettings.getNumber());
		// Name type -1 locks both fields; loadContactById sets the type to 0 and enables them
		// again.
		if (callSettings.getNameType() == -1) {
			phoneInput.setEnabled(false);
			nameInput.setEnabled(false);
		}
		phoneTypeText.setText(callSettings.getNumberLabel(getActivity()));
		highlightTimeOption();
		// For a custom selection the button shows the stored deadline as date, a space, then time,
		// instead of its label.
		if (callSettings.getTimeSelect() == optionCustom) {
			timeOptionViews[optionCustom].setText(AppUtils.getInstance().formatDate(getActivity(), ParentActivity.locale, callSettings.getDeadline(), AppSettings.getInstance(getActivity()).getDateFormatIndex()) + " " +
					AppUtils.getInstance().formatTime(getActivity(), ParentActivity.locale, callSettings.getDeadline()));
		}
		incomingUiText.setText(DeviceInfo.getInstance(getActivity()).getIncomingUiName());
		ringNameText.setText(callSettings.resolveRingName(getActivity()));
		if (callSettings.getVibrate()) {
			vibrateBox.setImageResource(R.drawable.vibrate_on);
		} else {
			vibrateBox.setImageResource(R.drawable.vibrate_off);
		}
		updateVoiceName();
		return rootView;
	}
	
	/**
	 * Reformats the custom-time button from the stored deadline, so a change to the date format
	 * index or to ParentActivity.locale shows up.
	 */
	public void refreshCustomTime() {
		if (getActivity() == null) {
			CallUtils.restartApp(getActivity());
			return;
		}
		
		// Only refreshes when the label has already been replaced by a date, so an unused custom
		// button keeps its label.
		if (!timeOptionViews[optionCustom].getText().toString().equals(getString(R.string.custom_time))) {
			timeOptionViews[optionCustom].setText(AppUtils.getInstance().formatDate(getActivity(), ParentActivity.locale, callSettings.getDeadline(), AppSettings.getInstance(getActivity()).getDateFormatIndex()) + " " +
					AppUtils.getInstance().formatTime(getActivity(), ParentActivity.locale, callSettings.getDeadline()));
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Opens the gallery on external storage first and falls back to internal storage if
			// starting it throws; either result arrives as code 2, which then leads to cropping.
			case R.id.head_photo: {
				try {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
				 			MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
					Analytics.logEvent(getActivity(), "首页", "select gallery", "0");
				} catch (Exception e) {
					e.printStackTrace();
					Analytics.logError(getActivity(), "Call/selectPhoto/exception", e, false);
					try {
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.INTERNAL_CONTENT_URI), 2);
						Analytics.logEvent(getActivity(), "首页", "select gallery", "1");
					} catch (Exception e1) {
						Analytics.logError(getActivity(), "Call/selectPhoto/exception1", e1, false);
						e1.printStackTrace();
					}
				}
				break;
			}
			case R.id.contact: {
				// The popup's choices are handled by ContactMenuListener, anchored to the contact
				// icon.
				Analytics.logEvent(getActivity(), "首页", "获取联系人", "");
				PopupMenu menu = new PopupMenu(getActivity(), contactButton);
				menu.getMenuInflater().inflate(R.menu.menu_contact, menu.getMenu());
				menu.setOnMenuItemClickListener(new ContactMenuListener(this));
				menu.show();
				break;
			}
			case R.id.phone_type_layout: {
				PopupMenu menu = new PopupMenu(getActivity(), phoneTypeText);
				menu.getMenuInflater().inflate(R.menu.menu_phone_type, menu.getMenu());
				menu.setOnMenuItemClickListener(new PhoneTypeMenuListener(this));
				menu.show();
				break;
			}
			// Each preset stores only its index and repaints; the deadline is computed at save
			// time, so the delay counts from the press of save.
			case R.id.now: {
				Analytics.logEvent(getActivity(), "首页", "现在", "");
				callSettings.setTimeSelect(optionNow);
				highlightTimeOption();
				break;
			}
			case R.id.s_15: {
				Analytics.logEvent(getActivity(), "首页", "15s后", "");
				callSettings.setTimeSelect(option15Sec);
				highlightTimeOption();
				break;
			}
			case R.id.s_30: {
				Analytics.logEvent(getActivity(), "首页", "30秒后", "");
				callSettings.setTimeSelect(option30Sec);
				highlightTimeOption();
				break;
			}
			case R.id.min_1: {
				Analytics.logEvent(getActivity(), "首页", "1分钟后", "");
				callSettings.setTimeSelect(option1Min);
				highlightTimeOption();
				break;
			}
			case R.id.mins_3: {
				Analytics.logEvent(getActivity(), "首页", "3分钟后", "");
				callSettings.setTimeSelect(option3Min);
				highlightTimeOption();
				break;
			}
			case R.id.custom_time: {
				Analytics.logEvent(getActivity(), "首页", "自定义时间", "");
				// The dialog starts from the stored deadline, so reopening it shows the last
				// custom time.
				final Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(callSettings.getDeadline());
				AlertDialog.Builder alterBuilder = new AlertDialog.Builder(getActivity());
				alterBuilder.setTitle(R.string.custom_time);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View timeView = inflater.inflate(R.layout.set_time_layout, null);
				TimePicker timePicker = (TimePicker) timeView.findViewById(R.id.timePicker);
				DatePicker datePicker = (DatePicker) timeView.findViewById(R.id.datePicker);
				
				PickerUtils.setDividerDrawable(getActivity(), timePicker, getResources().getDrawable(R.drawable.drawable_main_background));
				PickerUtils.setDividerDrawable(getActivity(), datePicker, getResources().getDrawable(R.drawable.drawable_main_background));
				
				TextView dateText = (TextView) timeView.findViewById(R.id.date);
				dateText.setText(AppUtils.getInstance().formatDate(getActivity(), ParentActivity.locale, cal.getTimeInMillis(), AppSettings.getInstance(getActivity()).getDateFormatIndex()));
				// Shows or hides the date picker according to the hide-date setting; tapping the
				// date text goes through DatePickerClickListener.
				updateDatePickerVisibility(datePicker, dateText);
				dateText.setOnClickListener(new DatePickerClickListener(this, datePicker, dateText));
				// 24-hour mode lets HOUR_OF_DAY go straight into setCurrentHour without an AM/PM
				// step.
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				// Calendar.MONTH and DatePicker both count months from zero, so the month passes
				// through unchanged.
				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new CallDateChangedListener(this, dateText));
				alterBuilder.setView(timeView);
				// Only the confirm listener reads the pickers, so Cancel leaves the deadline
				// untouched.
				alterBuilder.setPositiveButton(R.string.set, new CallDateTimeConfirmListener(this, datePicker, timePicker));
				alterBuilder.setNegativeButton(R.string.cancel, null);
				alterBuilder.show();
				break;
			}
			case R.id.incoming_ui_layout: {
				// Only the name of the incoming-call screen is refreshed on return (code 4); the
				// choice itself is read from DeviceInfo.
				startActivityForResult(new Intent(getActivity(), UiSelectActivity.class), 4);
				Analytics.logEvent(getActivity(), "首页", "select incoming ui", "");
				break;
			}
			case R.id.voice_layout: {
				Intent intent = new Intent(getActivity(), VoiceActivity.class);
				// Passes the current voice path in; the picker hands the new one back as the
				// "path" extra of result code 6.
				intent.putExtra("path", callSettings.getVoicePath());
				startActivityForResult(intent, 6);
				Analytics.logEvent(getActivity(), "首页", "select voice", "");
				break;
			}
			case R.id.vibrate_layout: {
				// Flips the flag, then sets the icon from the new value so the icon and the model
				// stay in step.
				callSettings.setVibrate(!callSettings.getVibrate());
				if (callSettings.getVibrate()) {
					vibrateBox.setImageResource(R.drawable.vibrate_on);
				} else {
					vibrateBox.setImageResource(R.drawable.vibrate_off);
				}
				Analytics.logEvent(getActivity(), "首页", "vibrate--" + callSettings.getVibrate(), "");
				break;
			}
			case R.id.ring_layout: {
				try {
					// Asks for ringtone-type sounds, includes a silent entry and marks the stored
					// URI as current; the result comes back as code 1.
					Intent call_intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					call_intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
					call_intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
					call_intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(callSettings.getRingUri()));
					startActivityForResult(Intent.createChooser(call_intent, getString(R.string.ringtone)), 1);
					Analytics.logEvent(getActivity(), "首页", "auto ring", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.save: {
				// Trims here, unlike onPause, so a name or number made only of spaces counts as
				// empty below.
				callSettings.setName(nameInput.getText().toString().trim());
				callSettings.setNumber(phoneInput.getText().toString().trim());
				// Only a profile of name type 0 with both fields empty gets the unknown-number
				// label as its name.
				if (callSettings.getNameType() == 0 && 
						callSettings.getName().equals("") && callSettings.getNumber().equals("")) {
					callSettings.setName(getString(R.string.unknown_number));
				}
				
				// Deadline is now plus the preset delay; for example, saving at 1,000,000 ms with
				// option30Sec stores 1,030,000. "Now" still adds 1000 ms.
				switch (callSettings.getTimeSelect()) {
					case optionNow: {
						callSettings.setDeadline(System.currentTimeMillis() + 1000);
						break;
					}
					case option15Sec: {
						callSettings.setDeadline(System.currentTimeMillis() + 15000);
						break;
					}
					case option30Sec: {
						callSettings.setDeadline(System.currentTimeMillis() + 30000);
						break;
					}
					case option1Min: {
						callSettings.setDeadline(System.currentTimeMillis() + 60000);
						break;
					}
					case option3Min: {
						callSettings.setDeadline(System.currentTimeMillis() + 180000);
						break;
					}
				}
				
				// The code treats -1 as a failed insert and retries once; a second -1 only shows
				// the failure toast and schedules nothing.
				long ret = ContactLoader.getInstance().insertCall(getActivity(), callSettings);
				if (ret == -1) {
					Analytics.logEvent(getActivity(), "首页", "第一次插入数据库失败", "");
					ret = ContactLoader.getInstance().insertCall(getActivity(), callSettings);
				}
				
				if (ret == -1) {
					Analytics.logEvent(getActivity(), "首页", "第二次插入数据库失败", "");
					Toast.makeText(getActivity(), R.string.fail_tip, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.set_success, Toast.LENGTH_SHORT).show();
					// The returned row id becomes the profile id, and the alarm below is keyed by
					// it.
					callSettings.setId(ret);
					
					ScheduleAlarmManager.getInstance().setAlarm(getActivity(), callSettings.getDeadline(), callSettings.getId());
					if (scheduler == null) {
						scheduler = new ServiceHelper();
					}
					scheduler.start(getActivity());
					
					ScreenUtils.hideKeyboard(getActivity(), nameInput);
					// Switches the host's pager, reached through the static
					// FakeCallActivity.instance, to its first page.
					FakeCallActivity.instance.viewPager.setCurrentItem(0);
				}
				break;
			}
		}
	}
	
	/**
	 * The hide-date setting picks both the arrow icon and the picker visibility, so the arrow
	 * always matches the picker state.
	 */
	final void updateDatePickerVisibility(DatePicker datePicker, TextView dateText) {
		Drawable arrow;
		if (AppSettings.getInstance(getActivity()).getHideDate()) {
			arrow = getResources().getDrawable(R.drawable.arrow_left);
			datePicker.setVisibility(View.GONE);
		} else {
			arrow = getResources().getDrawable(R.drawable.arrow_down);
			datePicker.setVisibility(View.VISIBLE);
		}
		// setCompoundDrawables, unlike its IntrinsicBounds variant, draws nothing without bounds,
		// so the drawable's minimum size is set first.
		arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
		dateText.setCompoundDrawables(null, null, arrow, null);
	}
	
	/**
	 * Resets all six buttons to the normal look, then highlights the selected one; a stored time
	 * selection outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	final void highlightTimeOption() {
		for (int i = 0;i < timeOptionViews.length;++i) {
			timeOptionViews[i].setBackgroundResource(R.drawable.list_backg_xml);
			timeOptionViews[i].setTextColor(getResources().getColor(R.color.title_color));
		}
		
		timeOptionViews[callSettings.getTimeSelect()].setBackgroundColor(getResources().getColor(R.color.color_main_background));
		timeOptionViews[callSettings.getTimeSelect()].setTextColor(Color.WHITE);
	}
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    super.onActivityResult(reqCode, resultCode, data);
	    switch (reqCode) {
	    	// Code 0: reads the _ID column of the first row of the returned URI and passes that
	    	// value to loadContactById; any exception is logged and dropped.
	    	case 0: {
	    		if (resultCode == Activity.RESULT_OK && data != null) {
	    			try {
	    				Uri uri = data.getData();
	    				if (uri != null) {
	    					Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
	    					if (cursor != null) {
	    						if (cursor.moveToNext()) {
	    							int index = cursor.getColumnIndexOrThrow(Phone._ID);
	    							loadContactById(cursor.getLong(index));
	    						}
	    						cursor.close();
	    					}
	    				}
	    			} catch (Exception e) {
	    				Analytics.logError(getActivity(), "FragmentCall/GET_CONTACT", e, false);
	    				e.printStackTrace();
	    			}
	    		}
	    		break;
	    	}
	    	case 1: {
	    		if (resultCode == Activity.RESULT_OK && data != null) {
	    			// A null picked URI means the silent entry was chosen, so both ring fields are
	    			// cleared.
	    			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	    			if (uri == null) {
	    				callSettings.setRingUri("");
	    				callSettings.setRingPath("");
		    			ringNameText.setText(getString(R.string.silence));	    				
	    			} else {
	    				Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
			    		// A URI that RingtoneManager cannot open is also treated as silence, and
			    		// the method returns at once.
			    		if (ringtone == null) {
		    				callSettings.setRingUri("");
		    				callSettings.setRingPath("");
			    			ringNameText.setText(getString(R.string.silence));
			    			return;
			    		}
		    			callSettings.setRingUri(uri.toString());
		    			// The ring path is cleared so that only the picked URI describes the
		    			// ringtone.
		    			callSettings.setRingPath("");
			    		ringNameText.setText(ringtone.getTitle(getActivity()));
	    			}
	    		}
	    		break;
	    	}
	    	case 2: {
	    		if (resultCode == Activity.RESULT_OK && data != null) {
	    			Uri uri = data.getData();
	    			if (uri != null) {
	    				// The lower-case copy serves only for the scheme and extension checks; the
	    				// crop intent gets the original URI.
	    				String uriString = uri.toString().toLowerCase(Locale.US);
	    				try {	    			
	    					Intent cropIntent = createCropIntent();
	    					// Content URIs are always sent to cropping; file URIs only with a
	    					// .jpg, .jpeg, .png or .bmp ending, and any other URI is ignored.
	    					if (uriString.startsWith("content:")) {
	    						cropIntent.setData(uri);
	    						startActivityForResult(cropIntent, 3);
	    					} else if (uriString.startsWith("file:") && (uriString.endsWith(".jpg") || uriString.endsWith(".jpeg") ||
	    						uriString.endsWith(".png") || uriString.endsWith(".bmp"))) {
	    						cropIntent.setDataAndType(uri, "image/*");
	    						startActivityForResult(cropIntent, 3);
	    					}
	    				} catch (Exception e) {
	    					Analytics.logError(getActivity(), "Call/GET_Gallery", e, false);
	    					e.printStackTrace();
	    				}
	    			}
	    		}
	    		break;
	    	}
	    	case 3: {
	    		try {
		    		if (resultCode == Activity.RESULT_OK && data != null) {
		    			// The cropped image is read from photoFile, not from the intent, because
		    			// the crop was asked to write to EXTRA_OUTPUT and return no data.
		    			if (photoFile == null) return;
		    			photoBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
		    			if (photoBitmap == null) {
		    				headPhoto.setImageBitmap(defaultPhoto);
		    				// When decoding fails, both head fields are cleared so the next
		    				// onCreateView also shows the placeholder.
		    				callSettings.setHeadUri("");
		    				callSettings.setHeadPath("");
		    			} else {
		    				headPhoto.setImageBitmap(CallUtils.toCircleBitmap(photoBitmap));
		    				// The head URI is cleared and the file path stored, which onCreateView
		    				// checks first.
		    				callSettings.setHeadUri("");
		    				callSettings.setHeadPath(photoFile.getAbsolutePath());
		    			}
		    		}
	    		} catch (Exception e) {
	    			Analytics.logError(getActivity(), "call/crop head photo", e, false);
	    			e.printStackTrace();
	    		}
	    		break;
	    	}
	    	case 4: {
	    		if (resultCode == Activity.RESULT_OK) {
	    			incomingUiText.setText(DeviceInfo.getInstance(getActivity()).getIncomingUiName());
	    		}
	    		break;
	    	}
	    	case 5: {
	    		if (resultCode == Activity.RESULT_OK) {
	    			// Code 5 comes from the settings screen; an OK result restarts the app instead
	    			// of refreshing this view.
	    			CallUtils.restartApp(getActivity());
	    		}
	    		break;
	    	}
	    	case 6: {
	    		if (resultCode == Activity.RESULT_OK && data != null) {
	    			// The returned path replaces the stored one, and updateVoiceName then shows or
	    			// hides its label.
	    			callSettings.setVoicePath(data.getStringExtra("path"));
	    			updateVoiceName();
	    		}
	    		break;
	    	}
	    	default: 
	    		break;
	    }
	 }
	private Intent createCropIntent() {
		// Named by seconds since the epoch, so two crops started in the same second share one
		// file.
		photoFile = new File(CallUtils.getPhotoDir(getActivity()), (System.currentTimeMillis()/1000)+".jpeg");
		// The empty file is created up front, and a creation failure is only printed; the crop
		// still targets the same URI.
		if (!photoFile.exists()) {
			try {
				photoFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Crop image
      	Intent intent = new Intent("com.android.camera.action.CROP");  
      	intent.putExtra("crop", "true");  
      	// A 1:1 aspect and equal outputX/outputY ask for a square image of photoSize pixels.
      	intent.putExtra("aspectX", 1);  
      	intent.putExtra("aspectY", 1);  
  // 指定输出的宽度和高度
      	intent.putExtra("outputX", photoSize);
      	intent.putExtra("outputY", photoSize);
      	// With return-data false the bitmap is not sent back in the intent, so the code 3 handler
      	// has to read photoFile.
      	intent.putExtra("return-data", false);
      	intent.putExtra("scale", true);
      	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
      	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
      	return intent;
	}
	/**
	 * Shows the file name of the voice path, for example "/x/voice.amr" gives "voice.amr"; the
	 * label is hidden when the path or its file name is empty.
	 */
	private void updateVoiceName() {
		if (callSettings.getVoicePath().equals("")) {
			voiceNameText.setVisibility(View.GONE);
		} else {
			File file = new File(callSettings.getVoicePath());
			if (file.getName().equals("")) {
				voiceNameText.setVisibility(View.GONE);
			} else {
				voiceNameText.setVisibility(View.VISIBLE);
				voiceNameText.setText(file.getName());
			}
		}
	}
	/**
	 * Looks up contacts whose display name equals the text exactly and loads the first match
	 * through loadContactById; exceptions are printed and the cursor is closed in finally.
	 */
	void loadContactByName(String name) {
		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { String.valueOf(name) }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(Phone._ID));
					loadContactById(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Fills the name and number fields from the contact's first phone row, sets name type 0 and
	 * enables both fields again.
	 */
	private void loadContactById(long id) {
		Cursor cursor = null;
		try {
			// Phone rows are matched by contact id, and only the first row's number and display
			// name are used.
			cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					phoneInput.setText(cursor.getString(cursor.getColumnIndex(Phone.NUMBER))+"");
					nameInput.setText(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME))+"");
					callSettings.setNameType(0);
					phoneInput.setEnabled(true);
					nameInput.setEnabled(true);
					nameInput.dismissDropDown();
					// The photo URI is built from the contact id; if a photo loads, that URI is
					// stored as the head URI and the head path is cleared, so onCreateView reloads
					// the same photo.
					String uri = "content://com.android.contacts/contacts/" + id + "/photo";
					photoBitmap = CallUtils.loadContactPhotoBitmap(getActivity().getContentResolver(), uri);
					if (photoBitmap == null) {
						headPhoto.setImageBitmap(defaultPhoto);
						callSettings.setHeadUri("");
						callSettings.setHeadPath("");
					} else {
						headPhoto.setImageBitmap(CallUtils.toCircleBitmap(photoBitmap));
						callSettings.setHeadUri(uri);
						callSettings.setHeadPath("");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// isClosed is checked before closing, and the cursor is closed on every path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_setting: {
				// Opens settings under code 5, whose OK result restarts the app.
				startActivityForResult(new Intent(getActivity(), SettingActivity.class), 5);
				return true;
			}
			default: return super.onOptionsItemSelected(item);
		}
	}
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The settings item inflated here is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_setting, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public void onDestroy() {
		// Both bitmaps are recycled only if they are not already recycled, then set to null so
		// later code cannot draw a recycled bitmap.
		if (defaultPhoto != null && !defaultPhoto.isRecycled()) {
			defaultPhoto.recycle();
		}
		defaultPhoto = null;
		
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
		photoBitmap = null;
		super.onDestroy();
	}
	
}
