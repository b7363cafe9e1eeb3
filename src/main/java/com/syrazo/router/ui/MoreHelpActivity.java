/*
 * Shows the help screen: a fixed forum row plus one row per document fetched from the GetDocuments
 * endpoint. initHttp sends the request through HttpGetRequest, with the URL passed through
 * HostSetting.url. The callback deserializes a DocumentList with Gson and, when it has data,
 * createTableRow appends rows to the ltab_Help table. Each document row and the forum row open
 * NetWorkActivity, passing the page URL under KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE and a title
 * under net_title.
 */
package com.syrazo.router.ui;

import android.content.Intent;
import android.izy.util.parse.GsonUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.benas.Document;
import com.syrazo.router.benas.DocumentList;
import com.syrazo.router.http.HttpGetRequest;
import com.syrazo.router.http.HttpManager;
import com.syrazo.router.ui.file.utils.KeyUtils;

import java.util.List;

public class MoreHelpActivity extends RouterActivity implements OnClickListener{

	private TableLayout ltabHelp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_tab_more_about_help);
		init();
	}

	public void onFeedbackClick(View view){
		Intent intent = new Intent(this, MoreHelpFeedbackActivity.class);
		startActivity(intent);
	}
	
	public void gobackClick(View view){
		finish();
	}
	
	private void init() {
		ltabHelp = (TableLayout) findViewById(R.id.ltab_Help);
		
		findViewById(R.id.ltrow_more_about_help_tablerow1).setOnClickListener(this);
		// Document rows are added only when the callback returns, so until then the table shows
		// just the static rows.
		initHttp();
	}
	
	public void initHttp(){
		HttpGetRequest getRequest = new HttpGetRequest(this);
		String url = HostSetting.url("http://cloud.router-vendor.example/route/CloudService.svc/GetDocuments?categoryCode=D00001");
		getRequest.execute(url,"",new HttpManager.OnHttpCallBack() {
			
			@Override
			public void getHttpResult(String result) {
				DocumentList jsonResult = GsonUtils.jsonDeserializer(result,DocumentList.class);
				// A null result from a failed parse, or a list that isDataNull reports as empty,
				// leaves the table unchanged.
				if(jsonResult != null && !jsonResult.isDataNull()){
					createTableRow(jsonResult.Documents);
				}
			}
		});
	}
	
	public void createTableRow(List<Document> list){
		
		int len = list.size();
		for (int i = 0; i < len; i++) {
			// Declared final so the click listener below can capture this row's document.
			final Document document = list.get(i);
			View v = LayoutInflater.from(this).inflate(R.layout.mian__more_about_help_item, null);
			TableRow ltrowName = (TableRow) v.findViewById(R.id.ltrow_helper);
			TextView txtHelpName = (TextView) v.findViewById(R.id.txt_help_name);
			
			// Picks a background by position so the rows look like one rounded block: three
			// documents get top, mid and bottom. A single document gets the top background, since
			// the i == 0 check comes first.
			if (i == 0) {
				ltrowName.setBackgroundResource(R.drawable.item_bg_top);
			} else if (i == len -1) {
				ltrowName.setBackgroundResource(R.drawable.item_bg_bottom);
			} else {
				ltrowName.setBackgroundResource(R.drawable.item_bg_mid);
			}
			
			txtHelpName.setText(document.Title);
			
			ltrowName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoreHelpActivity.this, NetWorkActivity.class);
					// The document Id fills the %s in the detail URL.
					String url = String.format(HostSetting.url("http://cloud.router-vendor.example/mobile/Help/HelpDetail/%s"), document.Id);
					intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, url);
					String title = document.Title;
					intent.putExtra("net_title",title);
					startActivity(intent);
				}
			});
			
			ltabHelp.addView(v);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, NetWorkActivity.class);
		// Only the forum row registers this listener, so the switch handles that single id.
		switch (v.getId()) {
		case R.id.ltrow_more_about_help_tablerow1:
			intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, HostSetting.url("http://bbs.router-vendor.example/forum.php?mobile=2"));
			intent.putExtra("net_title","品友会");
			break;
		}
		startActivity(intent);
	}
}
