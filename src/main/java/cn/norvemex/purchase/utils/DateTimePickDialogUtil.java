/*
 * Shows a dialog whose date picker and 24-hour time picker both start at the current moment. The
 * picked values are read only when the user confirms, and they are written into the given field.
 * Cancelling leaves the field unchanged.
 */
package cn.norvemex.purchase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.elnolin.zhenbao.R;

/**
 * 日期 + 时间选择对话框, 确定后把 "yyyy-MM-dd HH:mm" 写进输入框
 */
public class DateTimePickDialogUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final Activity activity;

	/**
	 * @param initDateTime 调用处都传 ""：对话框从当前时间开始
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		// The layout is inflated with a null parent because setView supplies the dialog's own
		// container.
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_date_time, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.tp_time);

		// The formatter is created once and captured by the confirm listener, so every confirm
		// reuses it.
		final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		// Calendar and DatePicker both count months from zero, so the month passes through
		// unchanged. No change listener is needed because confirm reads the pickers directly.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Calendar c = Calendar.getInstance();
						// Seconds are set to 0 explicitly; otherwise Calendar.getInstance() would
						// keep the current seconds. FORMAT drops the seconds either way.
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						// HH and mm pad to two digits, so hour 9 and minute 7 appear as 09:07.
						inputDate.setText(sdf.format(c.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return dialog;
	}
}
