/*
 * Lets the user pick phone contacts and send the picked numbers in one invite request. onCreate
 * shows the loading state and starts GetContacts, whose background step reads the phone rows of
 * every contact, normalizes each number with GetNumber, keeps those StringUtil.isPhoneNumber
 * accepts, sorts them by name and stores them in contacts_list. On the UI thread onPostExecute
 * attaches ContactAdapter and fills selected_list with one false per entry, so the two lists stay
 * parallel by index. Checkbox clicks write into selected_list, and inviteFriends joins the numbers
 * at checked indexes with commas.
 */
package com.calrilix.app.lmz.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.ContactInf;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.InviteFriendsRequest;
import com.calrilix.app.lmz.util.StringUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ContactShareActivity extends ImageActivity {
    
    private ListView contacts_listview;
    /**
     * One check flag per entry of contacts_list at the same index; it is filled only in
     * onPostExecute, so it stays empty until loading ends.
     */
    private ArrayList<Boolean> selected_list;
    /**
     * Assigned on the background thread at the end of getContants and then read by the adapter and
     * inviteFriends on the UI thread.
     */
    private ArrayList<ContactInf> contacts_list;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.contact_share_activity);
        contacts_listview = (ListView) findViewById(R.id.contacts_share_activity_listview);
        
        showLoading();
        
        selected_list = new ArrayList<Boolean>();
        // The string argument is ignored by doInBackground.
        new GetContacts().execute("");
        
        Button button = (Button) findViewById(R.id.contacts_share_activity_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteFriends();
            }
        });
        
        Button back = (Button) findViewById(R.id.contact_share_activity_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    private void inviteFriends() {
        StringBuffer contacts = new StringBuffer();
        
        showLoading();
        
        // Iterates selected_list, so before loading finishes nothing is appended; with flags
        // [false, true, true] over numbers A, B, C the buffer becomes ",B,C".
        for(int i = 0; i < selected_list.size(); i++) {
            if(selected_list.get(i)) {
                contacts.append("," + contacts_list.get(i).number);
            }
        }
        
        // Nothing was checked, so no request is sent and the loading state is cleared here instead
        // of in a callback.
        if(contacts.length() == 0) {
            Toast.makeText(this, "亲，您要邀请谁呢?", Toast.LENGTH_SHORT).show();
            loadingDone();
        } else {
            // drop the leading comma
            contacts.replace(0, 1, "");
            // All checked numbers go out as one comma-joined string in a single request; on
            // success the screen closes, on error it stays open with the selection intact.
            new InviteFriendsRequest(contacts.toString()).execute(new ApiResultCallback<EmptyResponse>() {
                
                @Override
                public void onSuccess(EmptyResponse data, String result) {
                    Toast.makeText(ContactShareActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                    ContactShareActivity.this.finish();
                    ContactShareActivity.this.loadingDone();
                }
                
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Toast.makeText(ContactShareActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    ContactShareActivity.this.loadingDone();
                }
            });
        }
    }
    
    /**
     * Row i shows contacts_list[i] and its checkbox mirrors selected_list[i]; getItem returns the
     * position itself, not the contact.
     */
    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = LinearLayout.inflate(ContactShareActivity.this, R.layout.contact_item, null);
                holder = new ViewHolder();
                holder.invite = (CheckBox) convertView.findViewById(R.id.contact_item_button);
                holder.name = (TextView) convertView.findViewById(R.id.contact_item_name);
                holder.number = (TextView) convertView.findViewById(R.id.contact_item_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(contacts_list.get(position).name);
            holder.number.setText(contacts_list.get(position).number);
            
            final int which = position;
            // Recycled rows carry the previous row's checkbox state, so it is reset from
            // selected_list on every bind and the listener is replaced to capture the current
            // position.
            holder.invite.setChecked(selected_list.get(position));
            holder.invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the checkbox's new state at the captured index, which is what
                    // inviteFriends reads later.
                    selected_list.set(which, ((CheckBox) v).isChecked());
                    ContactAdapter.this.notifyDataSetChanged();
                }
            });
            
            return convertView;
        }
        
        class ViewHolder {
            CheckBox invite;
            TextView name;
            TextView number;
        }
    }
    
    /**
     * doInBackground runs getContants off the UI thread; onPostExecute runs on the UI thread
     * afterwards, so contacts_list is already set when the adapter is attached.
     */
    class GetContacts extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            getContants();
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            contacts_listview.setAdapter(new ContactAdapter());
            
            for(int i = 0; i < contacts_list.size(); i++) {
                selected_list.add(false);
            }
            
            loadingDone();
        }
    }
    
    /** Strips dashes and the +86 / 86 country prefix. */
    private static String GetNumber(String raw_number) {
        // Null input returns an empty string; "+86-138-0000-0000" loses its dashes to
        // "+8613800000000" and then its prefix to "13800000000".
        String number = "";
        if (raw_number != null) {
            System.out.println(raw_number);
            number = raw_number.replaceAll("-", "");
            if (number.startsWith("+86")) {
                number = number.substring(3);
            } else if (number.startsWith("86")) {
                number = number.substring(2);
            } else if (number.startsWith("86")) {
                number = number.substring(2);
            }
        }
        return number;
    }

    /**
     * Queries the phone rows of each contact by its _ID; a contact with several accepted numbers
     * yields several entries sharing its name, and one with none yields no entry.
     */
    private void getContants() {
        ArrayList<ContactInf> contact_list = new ArrayList<ContactInf>();

        ContentResolver resolver = this.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                null, null);
        
        while (cursor.moveToNext()) {
            int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
            String name = cursor.getString(nameFieldColumnIndex);
            int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            Cursor phonecursor = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?",
                            new String[] { Integer.toString(id) }, null);
            
            while (phonecursor.moveToNext()) {
                String temp = phonecursor.getString(phonecursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                
                String mNumber = GetNumber(temp);
                // Only numbers that pass the check after normalization become list entries.
                if (StringUtil.isPhoneNumber(mNumber)) {
                    ContactInf inf = new ContactInf();
                    inf.name = name;
                    inf.number = mNumber;
                    contact_list.add(inf);
                }
            }
            // Each per-contact cursor is closed inside the loop before the next contact is read.
            phonecursor.close();
        }
        cursor.close();
        
        Mycomparator comparator = new Mycomparator();
        Collections.sort(contact_list, comparator);
        
        // The list is published only after sorting, so readers never see it unsorted.
        contacts_list = contact_list;
    }
    
    /**
     * Orders entries by name with a collator for Locale.CHINA; a new collator is fetched on every
     * comparison.
     */
    public class Mycomparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            ContactInf c1 = (ContactInf) arg0;
            ContactInf c2 = (ContactInf) arg1;
            Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);
            return cmp.compare(c1.name, c2.name);
        }
    }
}
