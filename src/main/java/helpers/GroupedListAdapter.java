/*
 * Feeds an expandable list with two levels of rows: group headers from an ordered list of names,
 * and child rows from a map keyed by those same names. Every child lookup goes from position to
 * group name to that name's list. So each name in the list needs a key in the map, or the lookup
 * throws NullPointerException. Each row is inflated from a layout and shows one text, either the
 * group name or the child's title.
 */
package helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanvano.raiser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// ADAPTADOR PERSONALIZADO-------------------------------------------------------------------------------------------------------
public class GroupedListAdapter extends BaseExpandableListAdapter 
{
	/**
	 * List order fixes the group positions, and each entry is also the key into childrenMap.
	 */
	private ArrayList<String> groupNames;
	private Map<String, List<models.SupportItem>> childrenMap;
	private Context context;  
	/**
	 * Stores the caller's list and map as they are, without copying, so later changes to them show
	 * up in the adapter's next lookups.
	 */
	public GroupedListAdapter(ArrayList<String> groupNames, Map<String, List<models.SupportItem>> childrenMap, Context context) 
	{
	    this.groupNames = groupNames;
	    this.childrenMap = childrenMap;
	    this.context = context;
	}

    public Object getChildTitle(int groupPosition, int childPosition)
    {
        return childrenMap.get(groupNames.get(groupPosition)).get(childPosition).getTitle();  
    }

    public Object getChildSubtitle(int groupPosition, int childPosition)
    {
        return childrenMap.get(groupNames.get(groupPosition)).get(childPosition).getSubtitle();
    }

    public Object getChildExtra(int groupPosition, int childPosition)
    {
        return childrenMap.get(groupNames.get(groupPosition)).get(childPosition).getExtra();
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
	    // Example: with groupNames ["A", "B"], getChild(1, 0) returns the first item of
	    // childrenMap.get("B").
	    return childrenMap.get(groupNames.get(groupPosition)).get(childPosition);  
	}
	
	@Override  
	public long getChildId(int groupPosition, int childPosition)
	{
	    return 0;  
	}
	  
	@Override  
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
        String title = (String)getChildTitle(groupPosition, childPosition);
        String subtitle = (String)getChildSubtitle(groupPosition, childPosition);
		LayoutInflater inflater = LayoutInflater.from(context);  
		// A new row is inflated on every call, and the incoming convertView is replaced rather
		// than reused.
		convertView = inflater.inflate(R.layout.elv_hijo, null);  
		TextView tv = (TextView)convertView.findViewById(R.id.elv_texto_hijo);
		tv.setText(title);

		return convertView;  
	}
	  
	@Override  
	public int getChildrenCount(int groupPosition)
	{  
	    // An empty list for a group gives a header that expands to no rows.
	    return childrenMap.get(groupNames.get(groupPosition)).size();
	}

	@Override  
	public Object getGroup(int groupPosition)
	{  
	    return groupNames.get(groupPosition);  
	}  
	  
	@Override  
	public int getGroupCount()
	{  
	    return groupNames.size();
	}  
	  
	@Override  
	public long getGroupId(int groupPosition)
	{  
	    return 0;  
	}  
	  
	@Override  
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{  
	    String groupName = (String  )getGroup(groupPosition);  
	    LayoutInflater inflater = LayoutInflater.from(context);  
	    convertView = inflater.inflate(R.layout.elv_padre, null);  
	    TextView tv = (TextView)convertView.findViewById(R.id.elv_padre_titulo);         
	    tv.setText(groupName);  
	    return convertView;  
	}  
	  
	@Override  
	public boolean hasStableIds()
	{  
	    // False because getGroupId and getChildId return 0 for every position, so ids cannot tell
	    // rows apart.
	    return false;  
	}  
	  
	@Override  
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
	    return true;  
	}
}
