/*
 * Bottom dialog with three chained NumberPickers for province, city and area, filled from a JSON
 * list parsed once in the constructor. Choosing a province rebuilds the city picker and, through
 * showCities, the area picker; choosing a city rebuilds only the area picker. Each rebuild resets
 * its picker's selection to index 0. OK and cancel both dismiss the dialog and, if a callback is
 * set, report either the three selected names or false with nulls.
 */
package cn.norvemex.purchase.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import cn.elnolin.zhenbao.R;

/**
 * 省市区三级选择, 数据来自 res/raw/address.json
 */
public class ChoiceAddressDialog extends Dialog implements View.OnClickListener {

	public interface OnForResultCallBack {
		void onCallBack(boolean isSucced, String province, String city, String area);
	}

	/**
	 * Filled by Gson from JSON objects with the keys name and city; City likewise uses name and
	 * area.
	 */
	private static class Province {
		String name;
		List<City> city;
	}

	private static class City {
		String name;
		List<String> area;
	}

	private OnForResultCallBack callBack;
	private final List<Province> provinces;
	private final NumberPicker npProvince;
	private final NumberPicker npCity;
	private final NumberPicker npArea;

	public ChoiceAddressDialog(Activity activity, int theme) {
		super(activity, theme);
		setContentView(R.layout.dialog_choice_address);
		// Parsed before the pickers are set up, because setValues and showCities index into this
		// list.
		provinces = readAddress(activity);
		npProvince = initPicker(R.id.np_province);
		npCity = initPicker(R.id.np_city);
		npArea = initPicker(R.id.np_area);

		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i).name;
		}
		setValues(npProvince, names);
		// Fills the cities and areas for province 0 directly, since setValue on a picker does not
		// fire the change listeners registered below.
		showCities();

		npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities();
			}
		});
		npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showAreas();
			}
		});
		findViewById(R.id.bt_dialog_ok).setOnClickListener(this);
		findViewById(R.id.bt_dialog_cancel).setOnClickListener(this);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnForResultCallBack(OnForResultCallBack callBack) {
		this.callBack = callBack;
	}

	private List<Province> readAddress(Activity activity) {
		Reader reader = null;
		try {
			reader = new InputStreamReader(activity.getResources().openRawResource(R.raw.address), "UTF-8");
			return new Gson().fromJson(reader, new TypeToken<List<Province>>() {
			}.getType());
		} catch (IOException e) {
			// A read failure is fatal to the dialog and surfaces as an unchecked exception from
			// the constructor.
			throw new IllegalStateException("address data unreadable", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private NumberPicker initPicker(int id) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		// 只能滚动选择, 不弹出键盘
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return picker;
	}

	/**
	 * 换一组选项: 先清掉旧的显示值, 否则新的 max 可能超出旧数组
	 */
	private void setValues(NumberPicker picker, String[] values) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// Each list must hold at least one name, because an empty array gives a max of -1, which
		// NumberPicker rejects. With 12 names the range is 0 to 11.
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(0);
		picker.setWrapSelectorWheel(false);
	}

	private void showCities() {
		List<City> cities = provinces.get(npProvince.getValue()).city;
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).name;
		}
		setValues(npCity, names);
		showAreas();
	}

	private void showAreas() {
		// Reads npCity's value, so npCity must already hold the current province's cities.
		List<String> areas = currentCity().area;
		setValues(npArea, areas.toArray(new String[areas.size()]));
	}

	private City currentCity() {
		return provinces.get(npProvince.getValue()).city.get(npCity.getValue());
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (callBack == null) {
			return;
		}
		if (v.getId() == R.id.bt_dialog_ok) {
			City city = currentCity();
			// For example, selections 2, 0 and 3 report provinces[2].name, its city[0].name and
			// that city's area[3].
			callBack.onCallBack(true, provinces.get(npProvince.getValue()).name, city.name,
					city.area.get(npArea.getValue()));
		} else {
			callBack.onCallBack(false, null, null, null);
		}
	}
}
