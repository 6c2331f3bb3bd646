/*
 * Edits one scheduled SMS or MMS entry and saves it through ContactLoader with an alarm at its
 * deadline. A single MessageConfig in `message` is shared by every handler. onCreateView fills the
 * form from the JSON kept in AppSettings. onPause and the save click copy the form back into
 * `message`. Results from the pickers, camera, crop, contact and ringtone screens change `message`
 * and then redraw the matching views. On KitKat and later, a save goes ahead only while this app
 * is the default SMS app; otherwise the user is sent to switch and must tap save again.
 */
package com.midedor.fake.call.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.baselib.utils.ServiceHelper;
import com.midedor.baselib.utils.PickerUtils;
import com.midedor.baselib.utils.ScreenUtils;
import com.midedor.fake.call.FakeCallActivity;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.R;
import com.midedor.fake.call.adapter.ContactAdapter;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.MessageConfig;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.ContactLoader;
import com.midedor.fake.call.util.ScheduleAlarmManager;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class FragmentMessage extends Fragment implements View.OnClickListener {

    /**
     * Request codes 4 to 6 are matched in onActivityResult next to the literal codes 0 to 3, so
     * they must stay distinct from those. Codes 1 and 2 are also stored as the attachment's MMS
     * type.
     */
    private final int contactRequestCode = 4;
    private final int ringtoneRequestCode = 5;
    private final int cropRequestCode = 6;
    /**
     * The one model that every handler reads and writes. It is replaced with a fresh instance on
     * each onCreateView and then loaded from saved JSON.
     */
    MessageConfig message;
    private ServiceHelper listRefresher;
    private EditText phoneNumberInput;
    private EditText subjectInput;
    private EditText contentInput;
    private ImageView contactButton;
    AutoCompleteTextView nameInput;
    private ContactAdapter contactAdapter;
    private Button restoreSmsButton;
    private Button saveButton;

    private RelativeLayout vibrateLayout;
    private ImageView vibrateBox;

    private LinearLayout attachmentLayout;
    private ImageView attachmentButton;
    private ImageView deleteAttachmentButton;

    private TextView tipView;

    private RelativeLayout ringLayout;
    private TextView ringName;

    /**
     * Starts as 196 and is replaced in onCreateView by 196 dp in pixels. With density 2.0 this is
     * 196 × 2 + 0.5 = 392.5, truncated to 392. The value sizes the square crop output.
     */
    private int cropSize = 196;
    private TextView subjectLine;

    /**
     * Slot i stands for message type i + 1, so slot 0 is inbox (type 1) and slot 5 is queue (type
     * 6). The fill order in onCreateView must keep this mapping.
     */
    RadioButton[] typeButtons = new RadioButton[6];
    /**
     * These indexes address timeButtons and are also the values kept in message.getTimeSelect(),
     * so they must stay within 0 to 5.
     */
    private final int nowIndex = 0;
    private final int seconds15Index = 1;
    private final int seconds30Index = 2;
    private final int minute1Index = 3;
    private final int minutes3Index = 4;
    final int customTimeIndex = 5;
    TextView[] timeButtons = new TextView[6];

    /**
     * Puts the page position into the arguments under the key "index".
     */
    public static FragmentMessage newInstance(int position) {
        FragmentMessage fragment = new FragmentMessage();
        Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The camera output file that the code 3 result crops. It is used only when it is non-null and
     * exists.
     */
    File photoFile;
    /**
     * Reassigned by every createCropIntent call, so the crop result always checks the file made
     * for the latest crop request.
     */
    private File cropFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_message, null);
        // Without an attached activity, CallUtils.restartApp is called and the bare layout is
        // returned with no views wired up.
        if (getActivity() == null) {
            CallUtils.restartApp(getActivity());
        }else{
            Analytics.logEvent(getActivity(), "信息页面");
            // Converts 196 dp to pixels and adds 0.5 so the int cast rounds to nearest instead of
            // truncating.
            cropSize = (int) (196 * ScreenUtils.getDensity(getActivity()) + 0.5f);

            message = new MessageConfig();

            restoreSmsButton = (Button) layout.findViewById(R.id.restore_default_sms_app);
            // Stays hidden until refreshSmsButtons, run from onResume, finds this app set as the
            // default SMS app.
            restoreSmsButton.setVisibility(View.GONE);
            restoreSmsButton.setOnClickListener(this);

            contactButton = (ImageView) layout.findViewById(R.id.contact);
            contactButton.setOnClickListener(this);

            nameInput = (AutoCompleteTextView) layout.findViewById(R.id.name);
            contactAdapter = new ContactAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
            nameInput.setAdapter(contactAdapter);
            // Posted to the view's queue so it runs after the view is attached and laid out, not
            // during inflation.
            nameInput.post(new DismissDropDownTask(this));
            nameInput.setOnItemClickListener(new SuggestionClickListener(this));

            phoneNumberInput = (EditText) layout.findViewById(R.id.phone_number);
            subjectInput = (EditText) layout.findViewById(R.id.subject);
            subjectLine = (TextView) layout.findViewById(R.id.subject_line);
            contentInput = (EditText) layout.findViewById(R.id.message_content);

            attachmentLayout = (LinearLayout) layout.findViewById(R.id.attachment_layout);
            attachmentLayout.setOnClickListener(this);

            attachmentButton = (ImageView) layout.findViewById(R.id.attachment);
            attachmentButton.setOnClickListener(this);

            deleteAttachmentButton = (ImageView) layout.findViewById(R.id.delete_attachment);
            deleteAttachmentButton.setOnClickListener(this);

            ringLayout = (RelativeLayout) layout.findViewById(R.id.ring_layout);
            ringLayout.setOnClickListener(this);

            ringName = (TextView) layout.findViewById(R.id.ring_name);

            vibrateLayout = (RelativeLayout) layout.findViewById(R.id.vibrate_layout);
            vibrateLayout.setOnClickListener(this);
            vibrateBox = (ImageView) layout.findViewById(R.id.vibrate_box);

            tipView = (TextView) layout.findViewById(R.id.tip3);
            tipView.setOnClickListener(this);
            tipView.setVisibility(View.GONE);

            // The layout order inbox, sent, draft, outbox, failed, queue defines the type numbers
            // 1 to 6 that onPause and save derive from the index.
            typeButtons[0] = (RadioButton) layout.findViewById(R.id.inbox);
            typeButtons[1] = (RadioButton) layout.findViewById(R.id.sent);
            typeButtons[2] = (RadioButton) layout.findViewById(R.id.draft);
            typeButtons[3] = (RadioButton) layout.findViewById(R.id.outbox);
            typeButtons[4] = (RadioButton) layout.findViewById(R.id.failed);
            typeButtons[5] = (RadioButton) layout.findViewById(R.id.queue);

            for (int i = 0; i < typeButtons.length; i++) {
                typeButtons[i].setOnClickListener(new RadioGroupClickListener(this));
            }

            timeButtons[nowIndex] = (TextView) layout.findViewById(R.id.now);
            timeButtons[seconds15Index] = (TextView) layout.findViewById(R.id.s_15);
            timeButtons[seconds30Index] = (TextView) layout.findViewById(R.id.s_30);
            timeButtons[minute1Index] = (TextView) layout.findViewById(R.id.min_1);
            timeButtons[minutes3Index] = (TextView) layout.findViewById(R.id.mins_3);
            timeButtons[customTimeIndex] = (TextView) layout.findViewById(R.id.custom_time);

            for (int i = 0; i < timeButtons.length; i++) {
                timeButtons[i].setOnClickListener(this);
            }

            saveButton = (Button) layout.findViewById(R.id.save);
            saveButton.setOnClickListener(this);

            // An empty string means nothing has been saved yet, so the new model's own defaults
            // are kept.
            String lastMsgJson = AppSettings.getInstance(getActivity()).getLastMsg();
            if (!lastMsgJson.equals("")) {
                message.fromJson(lastMsgJson);
            }

            // Defaults are filled in only when both name and number are empty. A saved number with
            // an empty name is left as it is.
            if (message.getName().equals("") && message.getNumber().equals("")) {
                message.setName(getString(R.string.unknown));
                message.setNumber("202-456-7041");
            }

            nameInput.setText(message.getName());
            phoneNumberInput.setText(message.getNumber());
            subjectInput.setText(message.getSubject());
            contentInput.setText(message.getBody());

            // Every button is cleared first so that exactly one ends up checked. The saved type is
            // 1-based, so type 3 checks typeButtons[2], the draft button.
            for (int i = 0; i < typeButtons.length; i++) {
                typeButtons[i].setChecked(false);
            }
            typeButtons[message.getType() - 1].setChecked(true);

            ringName.setText(message.resolveRingName(getActivity()));

            if (message.getVibrate()) {
                vibrateBox.setImageResource(R.drawable.vibrate_on);
            } else {
                vibrateBox.setImageResource(R.drawable.vibrate_off);
            }

            // Runs after the type buttons are checked, because for an MMS it may move a failed or
            // queue selection back to inbox.
            updateAttachmentView();

            updateTimeSelection();
            // For a custom time the label shows the stored deadline as date plus time, formatted
            // with the app locale and the date format index from settings.
            if (message.getTimeSelect() == customTimeIndex) {
                timeButtons[customTimeIndex].setText(
                        AppUtils.getInstance().formatDate(
                                getActivity(),
                                ParentActivity.locale,
                                message.getDeadline(),
                                AppSettings.getInstance(getActivity()).getDateFormatIndex()) + " " +
                                AppUtils.getInstance().formatTime(getActivity(), ParentActivity.locale, message.getDeadline()));
            }
            // The attach button is hidden in every case once setup has finished.
            attachmentButton.setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Copies the form into the model and saves it as JSON, so the next onCreateView restores
        // these edits even if the user never saved.
        message.setNumber(phoneNumberInput.getText().toString().trim());
        message.setBody(contentInput.getText().toString().trim());
        message.setName(nameInput.getText().toString().trim());
        message.setSubject(subjectInput.getText().toString().trim());
        // Takes the first checked button. If none is checked, the type from before is kept.
        for (int i = 0; i < typeButtons.length; i++) {
            if (typeButtons[i].isChecked()) {
                message.setType(i + 1);
                break;
            }
        }

        // setLastMsg only stores the value; saveSettings must follow for the change to be
        // persisted.
        AppSettings.getInstance(getActivity()).setLastMsg(message.toJson());
        AppSettings.getInstance(getActivity()).saveSettings(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the buttons also update after the user comes back from the
        // system dialog that changes the default SMS app.
        refreshSmsButtons();
    }

    /**
     * Shows the restore button and tip only when this app is the current default SMS app. A null
     * or empty default package leaves both views as they are. Before KitKat nothing is done.
     */
    private void refreshSmsButtons() {
        if (CallUtils.isKitKatOrLater()) {
            String packageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            if (packageName == null || packageName.equals("")) {
                return;
            }

            if (packageName.equals(getActivity().getPackageName())) {
                restoreSmsButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
            } else {
                restoreSmsButton.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the custom-time label from message.getDeadline(), but only when the label already
     * shows a date. If it still reads the custom_time placeholder, it is left alone.
     */
    public void refreshCustomTimeText() {
        if (getActivity() == null) {
            CallUtils.restartApp(getActivity());
        }else{
            if (!timeButtons[customTimeIndex].getText().toString().equals(getString(R.string.custom_time))) {
                timeButtons[customTimeIndex].setText(
                        AppUtils.getInstance().formatDate(
                                getActivity(),
                                ParentActivity.locale,
                                message.getDeadline(),
                                AppSettings.getInstance(getActivity()).getDateFormatIndex()) + " " +
                                AppUtils.getInstance().formatTime(getActivity(), ParentActivity.locale, message.getDeadline()));
            }
        }
    }

    /**
     * Returns true before KitKat or when this app is already the default SMS app. Otherwise it
     * returns false: with the check-OS setting on, it opens the system dialog to switch to this
     * app; with it off, it shows an explanation whose OK handler gets the current default package.
     * A null or empty default package also returns false, with no prompt.
     */
    private boolean ensureDefaultSmsApp() {
        if (CallUtils.isKitKatOrLater()) {
            String packageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            if (packageName == null || packageName.equals("")) {
                return false;
            }

            if (!packageName.equals(getActivity().getPackageName())) {
                if (AppSettings.getInstance(getActivity()).getCheckOs()) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getActivity().getPackageName());
                    startActivity(intent);
                    return false;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.tip);
                    builder.setMessage(R.string.os_limit_tip);
                    builder.setPositiveButton(R.string.ok, new DefaultSmsClickListener(this, packageName));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save: {
                if (CallUtils.isKitKatOrLater()) {
                    if (!ensureDefaultSmsApp()) {
                        return;
                    }
                }

                // The number is the only required field. When it is empty, the user sees a toast,
                // a shake and the focus, and nothing is inserted.
                message.setNumber(phoneNumberInput.getText().toString().trim());
                if (message.getNumber().equals("")) {
                    Toast.makeText(getActivity(), R.string.phone_null_tip, Toast.LENGTH_LONG).show();
                    phoneNumberInput.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                    phoneNumberInput.requestFocus();

                    return;
                }
                message.setBody(contentInput.getText().toString().trim());

                message.setName(nameInput.getText().toString().trim());
                message.setSubject(subjectInput.getText().toString().trim());

                // Preset offsets count from this tap, not from when the preset was chosen. For
                // example, s_15 gives now + 15000 ms. Custom time (index 5) has no case, so the
                // deadline already set by the date-time dialog is kept.
                switch (message.getTimeSelect()) {
                    case nowIndex:
                        message.setDeadline(System.currentTimeMillis() + 1000);
                        break;
                    case seconds15Index:
                        message.setDeadline(System.currentTimeMillis() + 15 * 1000);
                        break;
                    case seconds30Index:
                        message.setDeadline(System.currentTimeMillis() + 30 * 1000);
                        break;
                    case minute1Index:
                        message.setDeadline(System.currentTimeMillis() + 60 * 1000);
                        break;
                    case minutes3Index:
                        message.setDeadline(System.currentTimeMillis() + 3 * 60 * 1000);
                        break;
                }

                for (int i = 0; i < typeButtons.length; i++) {
                    if (typeButtons[i].isChecked()) {
                        message.setType(i + 1);
                        break;
                    }
                }

                // insertMessage returns -1 on failure. It is retried once, and the failure toast
                // appears only if both attempts return -1.
                long id = ContactLoader.getInstance().insertMessage(getActivity(), message);
                if (id == -1) {
                    Analytics.logEvent(getActivity(), "短信", "第一次插入数据库失败", "");
                    id = ContactLoader.getInstance().insertMessage(getActivity(), message);
                }
                if (id == -1) {
                    Analytics.logEvent(getActivity(), "短信", "第二次插入数据库失败", "");
                    Toast.makeText(getActivity(), R.string.fail_tip, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.set_success, Toast.LENGTH_LONG).show();
                    // The id is stored before the alarm is set because the alarm key is taken from
                    // it. The key is negated, so id 42 is scheduled as -42.
                    message.setId(id);
                    ScheduleAlarmManager.getInstance().setAlarm(getActivity(), message.getDeadline(), message.getId() * -1L);

                    if (message.getSmsOrMms() == 0) {
                        Analytics.logEvent(getActivity(), "短信");
                    } else {
                        Analytics.logEvent(getActivity(), "彩信");
                    }

                    if (listRefresher == null) {
                        listRefresher = new ServiceHelper();
                    }
                    // After a good save, the helper is started, the keyboard is hidden and the
                    // static activity instance is moved to pager page 0.
                    listRefresher.start(getActivity());
                    ScreenUtils.hideKeyboard(getActivity(), nameInput);
                    FakeCallActivity.instance.viewPager.setCurrentItem(0);
                }
            }
            break;
            case R.id.now: {
                Analytics.logEvent(getActivity(), "短信", "现在", "");
                // The preset buttons only record the choice and move the highlight. The actual
                // deadline is worked out later, on save.
                message.setTimeSelect(nowIndex);
                updateTimeSelection();
            }
            break;
            case R.id.s_15: {
                Analytics.logEvent(getActivity(), "短信", "15s后", "");
                message.setTimeSelect(seconds15Index);
                updateTimeSelection();
            }
            break;
            case R.id.s_30: {
                Analytics.logEvent(getActivity(), "短信", "30秒后", "");
                message.setTimeSelect(seconds30Index);
                updateTimeSelection();
            }
            break;
            case R.id.min_1: {
                Analytics.logEvent(getActivity(), "短信", "1分钟后", "");
                message.setTimeSelect(minute1Index);
                updateTimeSelection();
            }
            break;
            case R.id.mins_3: {
                Analytics.logEvent(getActivity(), "短信", "3分钟后", "");
                message.setTimeSelect(minutes3Index);
                updateTimeSelection();
            }
            break;
            case R.id.custom_time: {
                Analytics.logEvent(getActivity(), "短信", "自定义时间", "");
                // The pickers are seeded from the current deadline, so the dialog opens at the
                // last chosen time. The Calendar month is 0-based, as DatePicker.init expects.
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(message.getDeadline());

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.custom_time);

                View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.set_time_layout, null);

                TimePicker timePicker = (TimePicker) dialogLayout.findViewById(R.id.timePicker);
                DatePicker datePicker = (DatePicker) dialogLayout.findViewById(R.id.datePicker);

                PickerUtils.setDividerDrawable(getActivity(), timePicker,
                        getResources().getDrawable(R.drawable.drawable_main_background));
                PickerUtils.setDividerDrawable(getActivity(), datePicker,
                        getResources().getDrawable(R.drawable.drawable_main_background));

                TextView dateText = (TextView) dialogLayout.findViewById(R.id.date);
                dateText.setText(AppUtils.getInstance().formatDate(getActivity(), ParentActivity.locale,
                        mCalendar.getTimeInMillis(),
                        AppSettings.getInstance(getActivity()).getDateFormatIndex()));

                // Applies the hide-date setting before the dialog is shown: the date picker is
                // either collapsed or expanded, and the arrow changes to match.
                updateDatePickerArrow(datePicker, dateText);

                ScheduleDateToggleListener toggleListener = new ScheduleDateToggleListener(this, datePicker, dateText);
                dateText.setOnClickListener(toggleListener);

                // 24-hour mode lets the HOUR_OF_DAY value, 0 to 23, go straight into the picker.
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));

                datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), new DateChangedListener(this, dateText));

                builder.setView(dialogLayout);

                builder.setPositiveButton(R.string.set, new DateTimeConfirmListener(this, datePicker, timePicker));
                builder.setNegativeButton(R.string.cancel, null);

                builder.show();
            }
            break;
            case R.id.vibrate_layout: {
                // The model flag is toggled first, and the icon is then drawn from its new value
                // so the two stay in step.
                message.setVibrate(!message.getVibrate());
                if (message.getVibrate()) {
                    vibrateBox.setImageResource(R.drawable.vibrate_on);
                } else {
                    vibrateBox.setImageResource(R.drawable.vibrate_off);
                }
            }
            break;
            case R.id.ring_layout: {
                try {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    // Asks for notification sounds and includes a silent entry. The existing URI
                    // pre-selects the current ring; an empty ring URI parses to an empty Uri
                    // rather than failing.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(message.getRingUri()));

                    // Wrapped in a chooser. If no activity can handle the intent, the exception is
                    // only logged and the ring stays unchanged.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.ringtone)), ringtoneRequestCode);
                } catch (Exception e) {
                    Analytics.logError(getActivity(), "sms/get ring", e, false);
                    e.printStackTrace();
                }
            }
            break;
            case R.id.contact: {
                Analytics.logEvent(getActivity(), "短信", "获取联系人", "");
                try {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), contactRequestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    Analytics.logError(getActivity(), "sms/get contact", e, false);
                }
            }
            break;
            case R.id.attachment: {
                // Attachments need mounted external storage. Without it, the button is hidden and
                // no dialog is shown.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    attachmentButton.setVisibility(View.GONE);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.attach);
                builder.setItems(
                        new String[]{
                                getString(R.string.attach_image),
                                getString(R.string.attach_take_photo),
                                getString(R.string.attach_video),
                                getString(R.string.attach_record_video),
                                getString(R.string.attach_sound),
                                getString(R.string.attach_record_sound)
                        }, new AttachmentPickerListener(this));
                builder.show();
            }
            break;
            case R.id.delete_attachment: {
                Analytics.logEvent(getActivity(), "短信", "删除附件", "");
                // Clearing the URI and setting type 0 turns the entry back into a plain SMS. The
                // redraw then hides the subject and the preview.
                message.setAttachmentUri("");
                message.setSmsOrMms(0);
                updateAttachmentView();
            }
            break;
            case R.id.attachment_layout: {
                try {
                    Analytics.logEvent(getActivity(), "短信", "点击附件", "");
                    // Opens the stored attachment URI in whatever app handles it. If there is no
                    // handler or the URI is bad, the exception is caught and logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getAttachmentUri())));
                } catch (Exception e) {
                    Analytics.logError(getActivity(), "sms/review attachment", e, false);
                    e.printStackTrace();
                }
            }
            break;
            // Both the restore button and the tip ask the system to make the package saved in
            // settings the default SMS app again.
            case R.id.restore_default_sms_app:
            case R.id.tip3: {
                Analytics.logEvent(getActivity(), "短信", "恢复默认短信", "");
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, AppSettings.getInstance(getActivity()).getDefaultPackageName());
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * With hide-date on, the date picker is hidden and a left arrow is shown; otherwise the picker
     * is shown with a down arrow. setBounds is needed because setCompoundDrawables draws nothing
     * for a drawable that has no bounds.
     */
    void updateDatePickerArrow(DatePicker datePicker, TextView dateText) {
        Drawable drawable;
        if (AppSettings.getInstance(getActivity()).getHideDate()) {
            drawable = getResources().getDrawable(R.drawable.arrow_left);
            datePicker.setVisibility(View.GONE);
        } else {
            drawable = getResources().getDrawable(R.drawable.arrow_down);
            datePicker.setVisibility(View.VISIBLE);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        dateText.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * smsOrMms 0 means a plain SMS: the subject, the preview and the delete button are hidden. Any
     * other value shows them and a preview chosen by MMS type. In both branches the failed and
     * queue buttons (types 5 and 6) are hidden.
     */
    private void updateAttachmentView() {
        if (message.getSmsOrMms() == 0) {
            subjectInput.setVisibility(View.GONE);
            subjectLine.setVisibility(View.GONE);
            deleteAttachmentButton.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);

            typeButtons[4].setVisibility(View.GONE);
            typeButtons[5].setVisibility(View.GONE);
        } else {
            subjectInput.setVisibility(View.VISIBLE);
            subjectLine.setVisibility(View.VISIBLE);
            deleteAttachmentButton.setVisibility(View.VISIBLE);

            typeButtons[4].setVisibility(View.GONE);
            typeButtons[5].setVisibility(View.GONE);
            // A hidden button cannot stay selected. If failed or queue was checked, the selection
            // falls back to inbox (type 1).
            if (typeButtons[4].isChecked() || typeButtons[5].isChecked()) {
                typeButtons[4].setChecked(false);
                typeButtons[5].setChecked(false);
                typeButtons[0].setChecked(true);
            }

            attachmentLayout.setVisibility(View.VISIBLE);
            // Old previews are removed so that only one preview child is ever shown.
            attachmentLayout.removeAllViews();
            switch (message.getMmsType()) {
                case 0:
                case 3: {
                    // Types 0 and 3 are drawn as an image. If no drawable can be loaded, the
                    // attachment is dropped and this method runs again; the second pass takes the
                    // SMS branch, so the recursion ends.
                    Drawable drawable = loadAttachmentDrawable(getActivity(), message);
                    if (drawable != null) {
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageDrawable(drawable);

                        attachmentLayout.addView(imageView);
                    } else {
                        message.setAttachmentUri("");
                        message.setSmsOrMms(0);
                        updateAttachmentView();
                    }
                }
                break;
                case 1:
                // MMS types 1 and 2 are set from request codes 1 and 2. They are shown as a video
                // or mic icon above the file name, limited to two lines and 64 dp wide.
                case 2: {
                    TextView textView = new TextView(getActivity());
                    textView.setGravity(Gravity.CENTER);

                    Drawable drawable;
                    if (message.getMmsType() == 1) {
                        drawable = getResources().getDrawable(R.drawable.ic_action_video);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.ic_action_mic);
                    }
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(null, drawable, null, null);
                    textView.setText(CallUtils.getFileName(getActivity(), message));
                    textView.setTextColor(getResources().getColor(R.color.sub_title_color));
                    textView.setTextSize(10);
                    textView.setMaxLines(2);
                    textView.setMaxWidth((int) (64 * ScreenUtils.getDensity(getActivity())));
                    textView.setEllipsize(TextUtils.TruncateAt.END);

                    attachmentLayout.addView(textView);
                }
                break;
            }
        }
    }

    /**
     * Every button is reset to the normal look before the selected one is highlighted, so exactly
     * one appears selected. timeSelect must be 0 to 5 or the array access throws.
     */
    final void updateTimeSelection() {
        for (int i = 0; i < timeButtons.length; i++) {
            timeButtons[i].setBackgroundResource(R.drawable.list_backg_xml);
            timeButtons[i].setTextColor(getResources().getColor(R.color.title_color));
        }
        timeButtons[message.getTimeSelect()].setBackgroundColor(getResources().getColor(R.color.color_main_background));
        timeButtons[message.getTimeSelect()].setTextColor(Color.WHITE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A picked image is sent to the crop screen. content: URIs are always cropped. file:
            // URIs are cropped only for jpg, jpeg, png or bmp endings; other files are silently
            // ignored.
            case 0: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Locale.US keeps the lowercasing free of the device locale, so a scheme
                        // written as FILE: still matches "file:".
                        String path = uri.toString().toLowerCase(Locale.US);
                        try {
                            Intent cropIntent = createCropIntent();
                            if (path.startsWith("content:")) {
                                cropIntent.setData(uri);
                                startActivityForResult(cropIntent, cropRequestCode);
                            } else if (path.startsWith("file:")) {
                                if (path.endsWith(".jpg") ||
                                        path.endsWith(".jpeg") ||
                                        path.endsWith(".png") ||
                                        path.endsWith(".bmp")) {
                                    cropIntent.setDataAndType(uri, "image/*");
                                    startActivityForResult(cropIntent, cropRequestCode);
                                }
                            }
                        } catch (Exception e) {
                            Analytics.logError(getActivity(), "Message/GET_IMAGE", e, false);
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
            case 1:
            // Codes 1 and 2 become the MMS type. For example, a result for code 1 gives mmsType 1,
            // which the preview shows with the video icon. A file path is kept only for file URIs
            // and is empty otherwise.
            case 2: {
                if (data != null) {
                    try {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String path = "";
                            if (uri.toString().toLowerCase(Locale.US).startsWith("file")) {
                                path = uri.toString();
                            }

                            // A file over the limit leaves the current attachment unchanged; only
                            // the size warning dialog is shown.
                            if (!isFileTooLarge(uri)) {
                                message.setSmsOrMms(1);
                                message.setMmsType(requestCode);
                                message.setAttachmentUri(uri.toString());
                                message.setAttachmentPath(path);
                                updateAttachmentView();
                            }
                        }
                    } catch (Exception e) {
                        Analytics.logError(getActivity(), "FragmentMessage/Get_" + requestCode, e, false);
                        e.printStackTrace();
                    }
                }
            }
            break;
            case 3: {
                // The camera photo is cropped only when the result is OK and the photo file exists
                // on disk.
                if (photoFile != null && photoFile.exists() && resultCode == Activity.RESULT_OK) {
                    try {
                        Intent intent = createCropIntent();
                        intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
                        startActivityForResult(intent, cropRequestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case contactRequestCode: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        Uri uri = data.getData();
                        if (uri != null) {
                            Cursor contactCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                            if (contactCursor != null) {
                                // Only the first row is used. Its _ID is read as an int, widened
                                // to long, and passed to loadContactById.
                                while (contactCursor.moveToNext()) {
                                    long contactId = contactCursor.getInt(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                    loadContactById(contactId);
                                    break;
                                }
                                contactCursor.close();
                            }
                        }

                    } catch (Exception e) {
                        Analytics.logError(getActivity(), "FragmentMessage/GET_CONTACT", e, false);
                        e.printStackTrace();
                    }
                }
            }
            break;
            case ringtoneRequestCode: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A null picked URI means silent was chosen. The ring is then cleared and
                    // labelled silence, just as when the URI cannot be resolved to a Ringtone.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        Ringtone ring = RingtoneManager.getRingtone(getActivity(), uri);
                        if (ring == null) {
                            message.setRingUri("");
                            message.setRingPath("");
                            ringName.setText(getString(R.string.silence));
                        } else {
                            message.setRingUri(uri.toString());
                            message.setRingPath("");
                            ringName.setText(ring.getTitle(getActivity()));
                        }
                    } else {
                        message.setRingUri("");
                        message.setRingPath("");
                        ringName.setText(getString(R.string.silence));
                    }
                }
            }
            break;
            case cropRequestCode: {
                // The crop tool writes to cropFile, so success means that file exists. It is then
                // registered as a JPEG image, with the modified time in seconds (for example
                // 12345678 ms becomes 12345).
                if (resultCode == Activity.RESULT_OK && data != null && cropFile != null && cropFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, cropFile.getName());
                    values.put(MediaStore.Images.ImageColumns.DATA, cropFile.getAbsolutePath());
                    values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

                    Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        // Both the new media URI and the file path are stored.
                        // loadAttachmentDrawable tries the path first and the URI second.
                        message.setSmsOrMms(1);
                        message.setMmsType(0);
                        message.setAttachmentUri(uri.toString());
                        message.setAttachmentPath(cropFile.getAbsolutePath());

                        updateAttachmentView();
                    }
                }
            }
            break;
        }
    }

    /**
     * Each call makes a new output file in the app's photo directory, named by epoch seconds, and
     * stores it in cropFile. Two calls within the same second reuse the same name. A failed
     * createNewFile is only printed, and the intent is still returned.
     */
    private Intent createCropIntent() {
        cropFile = new File(CallUtils.getPhotoDir(getActivity()),
                System.currentTimeMillis() / 1000 + ".jpeg");
        if (!cropFile.exists()) {
            try {
                cropFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The crop is a 1:1 square of cropSize pixels. return-data false means the image is
        // written to the EXTRA_OUTPUT file instead of being returned inside the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
                .toString());

        return intent;
    }

    /**
     * Loads the first contact whose display name matches exactly. With no match, nothing changes.
     * Errors are swallowed, and the cursor is always closed.
     */
    void loadContactByName(String name) {
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    loadContactById(contactId);
                    break;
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
     * Reads the phone rows of one contact and copies the first row's number and name into the
     * form. The drop-down is dismissed because setting the text may open the suggestion list
     * again.
     */
    private void loadContactById(long id) {
        Cursor phoneCursor = null;
        try {
            phoneCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    + " = " + id, null, null);
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    phoneNumberInput.setText("" + phoneNumber);
                    nameInput.setText("" + name);
                    nameInput.dismissDropDown();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
        }
    }

    /**
     * Sizes are compared in bytes against 5 × 1024 × 1024 = 5242880. A file of exactly 5242880
     * bytes is accepted, and 5242881 is rejected with a dialog and a true result.
     */
    private boolean isFileTooLarge(Uri uri) {
        long fileSize = CallUtils.getFileSize(getActivity(), uri);
        // 5 MB
        if (fileSize > 5242880L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.file_size_limit_tip);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            return true;
        }
        return false;
    }

    /**
     * Decodes the stored local path first. If that fails or there is no path, it falls back to
     * opening the content URI as a stream. Returns null when both fail, and the caller then
     * reverts the entry to an SMS.
     */
    private Drawable loadAttachmentDrawable(Context context, MessageConfig message) {
        String fileUrl = message.getAttachmentUri();
        Log.e("filePath...fileUrl", message.getAttachmentPath() + "..." + fileUrl);
        Drawable drawable = null;

        try {
            String filePath = message.getAttachmentPath();
            // Both an empty path and the literal text "null" count as no path, so the URI fallback
            // is used for them.
            if (!filePath.equals("") && !filePath.equals("null")) {
                File file = new File(filePath);
                if (file.exists()) {
                    drawable = Drawable.createFromPath(filePath);
                }
            }
        } catch (Exception e) {
            Analytics.logError(context, "BitmatUtils/getDrawable", e, false);
            e.printStackTrace();
            drawable = null;
        }

        if (drawable == null) {
            InputStream ins = null;
            try {
                // The inner finally closes the stream even when decoding throws. The outer catch
                // then only logs.
                try {
                    ins = context.getContentResolver().openInputStream(Uri.parse(fileUrl));
                    drawable = Drawable.createFromStream(ins, "");
                } finally {
                    if (ins != null) {
                        ins.close();
                    }
                }
            } catch (Exception e) {
                Analytics.logError(context, "BitmatUtils/getBitmapByUri", e, false);
                e.printStackTrace();
            }
        }
        return drawable;
    }
}
