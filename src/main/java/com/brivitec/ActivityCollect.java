/*
 * Lists the bookmarks stored in the "urllist" preferences (URL→title, written by ActivityBrowser)
 * and lets the user open or delete them. initData loads every entry into AdapterList and attaches
 * an icon looked up by title. The adapter calls back onItemChanged to build each row. A tap opens
 * http or https entries in ActivityBrowser and treats any other entry as a local file path opened
 * with a VIEW intent. A long press shows a dialog whose button removes the entry from both the
 * preferences and the adapter.
 */
package com.brivitec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.brivitec.data.AdapterList;
import com.brivitec.data.FileUtil;
import com.brivitec.data.IAdapterList;
import com.brivitec.data.UrlItem;
import com.brivitec.utils.BitmapUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public class ActivityCollect extends BroadcastActivity implements
		IAdapterList, AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView listView;
	private AdapterList adapterList;
	private SharedPreferences urlSp;
	private SharedPreferences.Editor editor;
	private ImageButton btnBack;
	private TextView title;
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collent_view);
		// Forces the no-hardware-menu-key flag as ActivityBrowser does, and any reflection failure
		// is ignored.
		try {
			ViewConfiguration mconfig = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(mconfig, false);
			}
		} catch (Exception ex) {
		}
		initHeader();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initHeader() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.id_my_collections));
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}

	private void initData() {
		adapterList = new AdapterList(this, 1);
		listView = (ListView) findViewById(R.id.list_collent);
		listView.setAdapter(adapterList);
		listView.setOnItemClickListener(this);
		urlSp = this.getSharedPreferences("urllist", Context.MODE_APPEND);
		editor = urlSp.edit();
		// When there are no bookmarks, only a toast is shown and the list stays empty.
		if (urlSp.getAll().isEmpty()) {
			showToastMsg(
					toast,
					ActivityCollect.this,
					ActivityCollect.this.getApplicationContext()
							.getResources().getString(R.string.id_abrower_null)
							+ " ", Toast.LENGTH_SHORT);
		} else {
			Map<String, ?> filemap = urlSp.getAll();
			Set<String> keyset = filemap.keySet();
			// getAll gives no ordering, so rows do not follow the order of bookmarking. Each value
			// is cast to String, and a non-string value under this file would throw
			// ClassCastException.
			for (String name : keyset) {
				UrlItem urlItem = new UrlItem(name, (String) filemap.get(name));
				// The icon is found by title, matching ActivityBrowser saving it with
				// saveBitmap(mTitle, logo). A missing icon leaves the logo unset, and the row then
				// falls back to the default drawable.
				Bitmap logo = BitmapUtils.getBitmapFromSDCard((String) filemap
						.get(name));
				if (logo != null) {
					urlItem.setLogo(logo);
				}
				adapterList.addItem(urlItem);
			}
			adapterList.notifyDataSetChanged();
		}
		listView.setOnItemLongClickListener(this);
		registerForContextMenu(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UrlItem urlItem = (UrlItem) adapterList.getItem(position);
		Log.e("log", "urlname:" + urlItem.getUrlName());
		if (urlItem.getUrlName().startsWith("http://")
				|| urlItem.getUrlName().startsWith("https://")) {
			Intent intent = new Intent(this, ActivityBrowser.class);
			intent.putExtra("URL", urlItem.getUrlName());
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 设置action为android.intent.action.VIEW
			intent.setAction("android.intent.action.VIEW");
			File f = new File(urlItem.getUrlName());
			String type = FileUtil.getMIMEType(f.getName());
			// 设置intent的data和Type属性
			intent.setDataAndType(Uri.fromFile(f), type);
			startActivity(intent);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {

		UrlItem item = (UrlItem) adapterList.getItem(position);

		// A recycled row view is reused, and a new one is inflated only when none is supplied.
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.collent_list_item, parent, false);
		}

		TextView titleView = (TextView) convertView
				.findViewById(R.id.ID_IMG_TITLE);
		TextView urlView = (TextView) convertView
				.findViewById(R.id.ID_IMG_URL);
		ImageView logo = (ImageView) convertView.findViewById(R.id.file_icon);

		titleView.setText(item.getUrlTitle());
		urlView.setText(item.getUrlName());
		if (item.getLogo() == null) {
			logo.setImageDrawable(getResources().getDrawable(
					R.drawable.borwser_icon));
		} else {
			logo.setImageBitmap(item.getLogo());
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			final int position, long id) {
		final UrlItem urlitem = (UrlItem) adapterList.getItem(position);

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.delete_menu, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setWidth(dip2px(this, iscreenWidth));
		name.setText(urlitem.getUrlTitle());
		Button cancel = (Button) view.findViewById(R.id.cancel);

		final AlertDialog msgDlg = dlgBuilder.create();
		msgDlg.setCancelable(true);
		msgDlg.setView(view, 0, 0, 0, 0);

		// Pressing this button deletes the entry. It dismisses the dialog, removes the URL key
		// from preferences and drops the row at the position captured when the long press
		// happened.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgDlg.dismiss();
				editor.remove(urlitem.getUrlName());
				editor.commit();
				adapterList.removeItem(position);
				adapterList.notifyDataSetChanged();
			}
		});
		if (!this.isFinishing()) {
			try {
				msgDlg.show();
			} catch (Exception e) {
			}
		}
		// Returning false leaves the long click unconsumed, so further long-press handling such as
		// the context menu registered in initData can still run.
		return false;
	}

}
