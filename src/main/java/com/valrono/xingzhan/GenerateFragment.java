/*
 * Loads province, city and prefix rows from the area.txt asset, fills the province spinner from
 * them, and refills the city spinner when a province is picked. A click checks the static
 * activation flag and a count of 1 to 1000. A background task then builds that many random numbers
 * from the chosen city's prefixes and appends them to the library file as one line. It shows the
 * count and sets MainActivity.fresh for the home page.
 */
package com.valrono.xingzhan;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 生成界面
 * 按省份、城市的号段生成号码，追加到号码库
 */
public class GenerateFragment extends Fragment implements View.OnClickListener{

	private View generateLayout;
	private Spinner provinceSpinner,citySpinner;
	private EditText numEdt;
	private TextView resultTxt;
	private Button generateBtn;
	//省份 -> 城市 -> 号段
	private Map<String, Map<String, String[]>> areas=new LinkedHashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		generateLayout=inflater.inflate(R.layout.generate_layout, container, false);
		// initAreas must run first, because initView builds the province list once from the map's
		// keys. Insertion order keeps spinner positions in file order. A repeated province adds to
		// its inner map, and a repeated city replaces its prefixes.
		initAreas();
		initView();
		return generateLayout;
	}

	/**
	 * 读取号段数据，每行：省份 城市 号段...
	 */
	private void initAreas() {
		try {
			// A line with fewer than two words throws. The failure is only printed, and rows read
			// before it stay in the map.
			BufferedReader br=new BufferedReader(new InputStreamReader(getActivity().getAssets().open("area.txt"), "UTF-8"));
			String line="";
			while ((line=br.readLine())!=null) {
				String str[]=line.split(" ");
				// For a line "X 深圳 1382650 1862650" this puts 深圳 -> [1382650, 1862650] under X.
				// copyOfRange from index 2 keeps every word after the city.
				areas.computeIfAbsent(str[0], k -> new LinkedHashMap<>()).put(str[1], Arrays.copyOfRange(str, 2, str.length));
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得控件
	 */
	private void initView() {
		numEdt=(EditText) generateLayout.findViewById(R.id.numEdt);
		resultTxt=(TextView) generateLayout.findViewById(R.id.resultTxt);
		generateBtn=(Button) generateLayout.findViewById(R.id.generateBtn);
		generateBtn.setOnClickListener(this);
		citySpinner=(Spinner) generateLayout.findViewById(R.id.cityLayout);
		provinceSpinner=(Spinner) generateLayout.findViewById(R.id.provinceLayout);
		// Only the listener below fills the city spinner.
		provinceSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>(areas.keySet())));
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//选择省份后刷新城市
				citySpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>(cities().keySet())));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 当前省份的城市
	 */
	private Map<String, String[]> cities() {
		return areas.get((String) provinceSpinner.getSelectedItem());
	}

	@Override
	public void onClick(View v) {
		// Activation is checked first, so an inactive app refuses any count.
		if(MainActivity.isActive){
			String numStr=numEdt.getText().toString();
			if(numStr!=null&&numStr.length()>0){
				int num=Integer.parseInt(numStr);
				// Both ends are inclusive: 1 and 1000 pass, while 0 and 1001 get this message.
				if (num<=0||num>1000) {
					Toast.makeText(getActivity(), "请输入生成数量范围在1-1000之间", Toast.LENGTH_SHORT).show();
				}else {
					GenerateTask task=new GenerateTask(cities().get((String) citySpinner.getSelectedItem()));
					task.execute(num);
				}
			}else {
				Toast.makeText(getActivity(), "请输入生成数量", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(getActivity(), "未激活，请先激活", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * AsyncTask类
	 * 后台生成号码，追加一行到号码库
	 */
	private class GenerateTask extends AsyncTask<Integer, Void, Integer>{

		private final String[] prefixes;

		GenerateTask(String[] prefixes) {
			this.prefixes=prefixes;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int num=params[0];
			Random random=new Random();
			StringBuilder sb=new StringBuilder();
			// With num 3 and prefixes [1382650, 1862650] this may build "13826500042 18626509310
			// 13826501234\n". Each number is a random prefix plus a zero-padded 0000-9999 suffix,
			// with spaces between and one newline, so each run is one line. Duplicates are not
			// checked.
			for (int i = 0; i < num; i++) {
				//号段加四位随机数
				sb.append(prefixes[random.nextInt(prefixes.length)]).append(String.format("%04d", random.nextInt(10000)));
				sb.append(i<num-1?" ":"\n");
			}
			try {
				File f=new File(FileUtil.PHONE_TXT);
				f.getParentFile().mkdirs();
				// Append mode keeps the lines of earlier runs.
				FileWriter fw=new FileWriter(f, true);
				fw.write(sb.toString());
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
				// The page then reports 0 generated.
				return 0;
			}
			return num;
		}

		@Override
		protected void onPostExecute(Integer result) {
			numEdt.setText("");
			resultTxt.setText("已生成"+result+"个号码");
			//返回首页时刷新号码总数
			MainActivity.fresh=true;
		}

	}

}
