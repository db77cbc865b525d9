/*
 * Reads school and province pairs from the bundled schools.xml asset and shows them in an
 * expandable sectioned list with a pinned header. onCreateView inflates the layout and starts
 * InitSchoolTast. Its background step parses the asset with initSchools, and its main-thread step
 * copies the result into datas and binds a new adapter to the list. The adapter serves as the
 * list's collapse, expand and scroll listener, and the pinned header collapses the open group on
 * click. Any parse error is caught and printed, leaving an empty list.
 */
package com.calrilix.app.lmz.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.TestExpanableListViewAdapter;
import com.calrilix.app.lmz.data.SectionListItem;
import com.calrilix.app.lmz.view.ExpandSectionListView;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchoolSearchFt extends Fragment {
	
	private TestExpanableListViewAdapter adapter;
	private ExpandSectionListView mListView;
	private ArrayList<SectionListItem> datas = new ArrayList<SectionListItem>();
	
    public SchoolSearchFt() {}
    
    public static SchoolSearchFt newInstance(){
    	SchoolSearchFt ft=new SchoolSearchFt();
    	return ft;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the fragments layout. The callback has all the needed parameters to do so.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view;
       view = inflater.inflate(R.layout.school_search_ft, null);
       
       mListView = (ExpandSectionListView)view.findViewById(R.id.school_search_ft_list); 
       new InitSchoolTast(inflater).execute(1);
       return view;
    }
    
    /**
     * Walks every row element under the root in document order. Within each row, only element
     * children named field count, and their name attribute picks which value the field's first
     * child fills. A row needs both values to become an item, and a repeated field keeps its last
     * value. For example, a row with fields school_name Alpha and prov_name Beta yields
     * SectionListItem(Alpha, Beta). A field with no name attribute or no child node throws, which
     * ends the whole parse.
     */
    private ArrayList<SectionListItem> initSchools(InputStream is) throws Exception
    {
	    ArrayList<SectionListItem> list = new ArrayList<SectionListItem>();
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse( is );
		NodeList schools = doc.getDocumentElement().getElementsByTagName("row");
		
		for (int i = 0; i < schools.getLength(); ++i)
		{
			Element item = (Element) schools.item(i);
			NodeList school_inf = (NodeList) item.getChildNodes();
			String school_name = null;
			String prov_name = null;
			for (int j = 0; j < school_inf.getLength(); ++j)
			{
				Node property = school_inf.item(j);
				if(property.getNodeType() == Node.ELEMENT_NODE)
				{
					if(property.getNodeName().equals("field"))
					{
						if (property.getAttributes().getNamedItem("name").getNodeValue().equals("school_name"))
						{
							school_name = property.getFirstChild().getNodeValue();
						}
						else if (property.getAttributes().getNamedItem("name").getNodeValue().equals("prov_name"))
						{
							prov_name = property.getFirstChild().getNodeValue();
						}
					}
				}
			}
			
			if (school_name != null && prov_name != null)
			{
				SectionListItem section = new SectionListItem(school_name, prov_name);
				list.add(section);
			}
		}
		return list;
    }
    
    /**
     * Parses the asset off the main thread, then wires up the list on the main thread, keeping the
     * inflater for the header view.
     */
    private class InitSchoolTast extends AsyncTask<Integer, Integer, ArrayList<SectionListItem>>
    {
    	private LayoutInflater inflater;
        public InitSchoolTast(LayoutInflater mInflater)
        {
        	inflater = mInflater;
        }
	@Override
	protected ArrayList<SectionListItem> doInBackground(Integer... params) {
		Log.d("xml", "start time = "+System.currentTimeMillis());
		// Starts empty so that a failed open or parse returns an empty list rather than null.
		ArrayList<SectionListItem> result = new ArrayList<SectionListItem>();
		InputStream is;
		try {
			is = getActivity().getAssets().open("schools.xml");
			result = initSchools(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
		@Override
		protected void onPostExecute(ArrayList<SectionListItem> result) {
			Log.d("xml", "end time = "+System.currentTimeMillis());
			// Refills the existing datas list in place, because the adapter built below is given
			// that same list.
			datas.clear();
			datas.addAll(result);
			adapter = new TestExpanableListViewAdapter(getActivity(), datas, mListView);
			mListView.setAdapter(adapter);
			mListView.setOnGroupCollapseListener(adapter);
			mListView.setGroupIndicator(null);
			
			mListView.setOnGroupExpandListener(adapter);
			mListView.setOnScrollListener(adapter); 
			
			
			// Inflated against the list for its layout parameters but not attached to it.
			View view = inflater.inflate(R.layout.list_section, mListView, false);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int curExpandPosition = adapter.getCurExpandPosition();
					// Negative positions from the adapter are skipped rather than passed to
					// collapseGroup.
					if (curExpandPosition>=0) {
						mListView.collapseGroup(curExpandPosition);
					}	
				}
			});
			
			//设置悬浮的headerView
			mListView.setPinnedHeaderView(view);
		}
    }
    
    public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {
		public ArrayList<SectionListItem> items;
		public StandardArrayAdapter(Context context, int textViewResourceId,
				ArrayList<SectionListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}  
    }
}
