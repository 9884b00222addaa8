/*
 * Shows one category's programs. onCreate fetches the list at strRepList through SoftItem, titles
 * the screen with that URL and fills a ListView. Both static fields must be set before this
 * activity starts. A tap stores strRoot plus the tapped name, and the row position, in SoftItem's
 * static fields, then starts SoftItem.
 */
package com.android.RepMotofan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** Lists the programs of one category */
public class SoftList extends Activity {
    public static String strRepList = null;
    public static String strRoot = null;
    private String[] sList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_list);
        TextView tv = (TextView) findViewById(R.id.titlView);
        tv.setText(strRepList);

        SoftItem.prepareUserAgent(this);
        sList = SoftItem.getUrlContent(strRepList);
        // If the fetch gives null, an empty array keeps the adapter and the click handler working
        // with zero rows.
        if (sList == null) sList = new String[0];

        ListView listView = (ListView) findViewById(R.id.ListNext);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, R.id.txtTitle, sList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is plain concatenation. With strRoot ending in a slash, as the tests
                // expect, ROOT + "Games/" plus "Future" gives ROOT + "Games/Future".
                SoftItem.strRepList = strRoot + sList[position];
                SoftItem.intPos = position;
                startActivity(new Intent(SoftList.this, SoftItem.class));
            }
        });
    }
}
