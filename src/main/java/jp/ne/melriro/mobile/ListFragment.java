/*
 * Shows a meeting's participants as lists inside a fragment, either as swipeable tabs (entry,
 * speaker, reserve, chosen by room category) or as a single switch list used to pick which remote
 * video to swap. initList copies MainActivity's client, speaker and reserve data into four
 * SimpleData arrays, and the four ArrayAdapters read those same arrays. The speakerUpdate,
 * enterUpdate, reserveUpdate and switchAdapterUpdate methods change the arrays and then post
 * adapter refreshes to a main-looper handler. m_listType records which list is showing, and
 * onItemClick uses it to build an action dialog whose choices are sent to m_maInterface.
 * setSwitchList has to run before onCreateView for the fragment to build its switch-list form.
 */
package jp.ne.melriro.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.TabLayoutOnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.MainActivity.ClientData;
import jp.ne.melriro.mobile.MainActivity.ReserveData;
import jp.ne.melriro.mobile.MainActivity.SpeakerData;
import jp.ne.melriro.presentation.fragment.BaseFragment;

public class ListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Keeps an ordered list of tab ids, one per page. Each page is a ListView that createComponent
     * builds for the id at that position, so the order added in onCreateView is the order of the
     * tabs.
     */
    class ListPagerAdapter extends PagerAdapter
    {
        private Context context;
        private ArrayList<Integer> list;

        public ListPagerAdapter(Context context)
        {
            this.context = context;
            list = new ArrayList<>();
        }

        public void add(Integer item)
        {
            list.add(item);
        }

        /**
         * Does a linear search and returns the first position holding tabType, or -1. For example,
         * a category 1 room adds entry, speaker and reserve in that order, so getIndex(ID_RESERVE)
         * returns 2.
         */
        public int getIndex(int tabType)
        {
            int index = -1;
            for (int i = 0; i < getCount(); i++)
            {
                // list.get(i) is an Integer and tabType is an int, so the Integer is unboxed and
                // the two values are compared, not references.
                if (list.get(i) == tabType)
                {
                    index = i;
                    break;
                }
            }
            return index;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // createTabItem returns an empty title for ID_SWITCH. The tab strip is hidden in that
            // mode anyway.
            return createTabItem(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Integer item = list.get(position);
            // Each call builds a new ListView with a new adapter. It also replaces the matching
            // m_sla, m_ela, m_rla or m_swa field and sets m_listType as a side effect.
            View view = createComponent(context, item);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only the view is detached here. The adapter field for this page still points at the
            // adapter built for it.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // The ViewPager calls this for the page being shown. This is how m_listType follows
            // the visible tab after createComponent has set it for whichever page was built last.
            int itemType = list.get(position);
            setCurrentListType(itemType);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as the key, so comparing by identity is
            // enough.
            return view == object;
        }
    }

    /**
     * Row model shared by all four lists. The two-argument constructor sets userType to "S0", and
     * isHWUser compares userType against "H0".
     */
    class SimpleData
    {
        String userID;
        String userName;
        String userType;

        public SimpleData(String id, String name)
        {
            userID = id;
            userName = name;
            userType = "S0";
        }

        public SimpleData(String id, String name, String type)
        {
            userID = id;
            userName = name;
            userType = type;
        }
    }

    /**
     * Draws rows of m_speakerArray: an owner marker, a display marker set by the room category's
     * rules, and the user's name.
     */
    class SpeakerListAdapter extends ArrayAdapter<SimpleData>
    {

        public SpeakerListAdapter(Context context, int textViewResourceId, ArrayList<SimpleData> objects)
        {
            super(context, textViewResourceId, objects);
            // Each adapter constructor overwrites the fragment's single m_inflater, so the
            // inflater used for rows comes from the adapter built most recently.
            m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MainActivity activity = (MainActivity) getActivity();

            // If the activity, its speaker list or s_infoAccessor is gone, no binding is done and
            // convertView is handed back as it is.
            if (activity == null || activity.m_speakerList == null || s_infoAccessor == null)
                return convertView;

            View view = convertView;
            if (view == null)
            {
                // New rows are inflated without a parent. On tablets they get a minimum height of
                // one fifteenth of MainActivity.s_height in landscape or s_width in portrait; for
                // example, an s_height of 1200 gives 80 px.
                view = m_inflater.inflate(R.layout.list_base, null);

                if (AppModule.isTablet())
                {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        view.setMinimumHeight(MainActivity.s_height / 15);
                    else
                        view.setMinimumHeight(MainActivity.s_width / 15);
                }
            }

            SimpleData data = getItem(position);

            // Rows are recycled, so the owner marker is set on every bind. INVISIBLE keeps its
            // space in the layout so names stay aligned.
            if (s_infoAccessor.getUserInfo().isOwnerId(data.userID))
                ((ImageView) view.findViewById(R.id.owner_img)).setVisibility(View.VISIBLE);
            else
                ((ImageView) view.findViewById(R.id.owner_img)).setVisibility(View.INVISIBLE);

            ImageView dispImg = (ImageView) view.findViewById(R.id.disp_img);
            // The display marker starts hidden on every bind, so a recycled row never keeps a
            // visible marker from another user.
            dispImg.setVisibility(View.INVISIBLE);

            String userId = "";
            int videoViewNum = 0;

            // Finds this row's user in MainActivity.m_speakerList. If there is no match,
            // videoViewNum stays 0 and userId stays at its initial value.
            for (MainActivity.SpeakerData speaker : activity.m_speakerList)
            {
                if (speaker == null)
                    continue;

                if (speaker.m_userId.equals(data.userID))
                {
                    userId = speaker.m_userId;
                    videoViewNum = speaker.m_videoViewNum;
                    break;
                }
            }

            // The user's own row never gets the display marker.
            if (!s_infoAccessor.getUserInfo().isMyId(data.userID))
            {
                // In category 0 the marker shows when the speaker's m_videoViewNum is below
                // m_maxVideoCnt. With a maximum of 4, view numbers 0 to 3 show it and 4 or more do
                // not. A user missing from m_speakerList counts as view 0.
                if (s_infoAccessor.getRoomInfo().getCategory() == 0)
                {
                    if (videoViewNum < m_maxVideoCnt)
                        dispImg.setVisibility(View.VISIBLE);
                }
                else if (s_infoAccessor.getRoomInfo().getCategory() == 1)
                {
                    // In category 1 the owner always shows the marker. For others the limit is 4
                    // on tablets or for the main user and 2 otherwise; for example, view 3 shows
                    // on a tablet but not for a phone user who is not the main user.
                    if (s_infoAccessor.getUserInfo().isOwnerId(data.userID))
                        dispImg.setVisibility(View.VISIBLE);
                    else if (videoViewNum < (AppModule.isTablet() || s_infoAccessor.getUserInfo().isMainUser() ? 4 : 2))
                        dispImg.setVisibility(View.VISIBLE);
                }
                else
                {
                    // In other categories only users among the first 19 entries of
                    // m_manySpeakerIdList (indices 0 to 18) show the marker. This is the
                    // complement of the switch list, which takes index 19 and above.
                    if (m_manySpeakerIdList.contains(userId) && m_manySpeakerIdList.indexOf(userId) < 19)
                        dispImg.setVisibility(View.VISIBLE);
                }
            }

            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(data.userName);
            // The size is given in pixels because getPixelFloat already converts the dimension
            // resource.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));

            // The text color is set on both branches so that a recycled row drops the highlight
            // used for the user's own name.
            if (s_infoAccessor.getUserInfo().isMyId(data.userID))
            {
                text.setTextColor(getColorCode(R.color.text_unusual));
            }
            else
            {
                text.setTextColor(getColorCode(R.color.basic_text));
            }

            return view;
        }

    }

    /**
     * Draws rows of m_enterArray with the same layout as the speaker list. The display-marker
     * rules differ: nothing in category 0, category 1 only for users found among speakers, and
     * category 2 the same as the speaker list.
     */
    class EnterListAdapter extends ArrayAdapter<SimpleData>
    {

        public EnterListAdapter(Context context, int textViewResourceId, ArrayList<SimpleData> objects)
        {
            super(context, textViewResourceId, objects);
            m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MainActivity activity = (MainActivity) getActivity();

            if (activity == null || activity.m_speakerList == null || s_infoAccessor == null)
                return convertView;

            View view = convertView;
            if (view == null)
            {
                view = m_inflater.inflate(R.layout.list_base, null);

                if (AppModule.isTablet())
                {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        view.setMinimumHeight(MainActivity.s_height / 15);
                    else
                        view.setMinimumHeight(MainActivity.s_width / 15);
                }
            }

            SimpleData data = getItem(position);

            if (s_infoAccessor.getUserInfo().isOwnerId(data.userID))
                ((ImageView) view.findViewById(R.id.owner_img)).setVisibility(View.VISIBLE);
            else
                ((ImageView) view.findViewById(R.id.owner_img)).setVisibility(View.INVISIBLE);

            ImageView dispImg = (ImageView) view.findViewById(R.id.disp_img);
            dispImg.setVisibility(View.INVISIBLE);

            String userId = "";
            // isDrawView is true only when the entry user appears in m_speakerList. In category 1,
            // members who are not speaking therefore never get the marker.
            boolean isDrawView = false;
            int videoViewNum = 0;

            for (MainActivity.SpeakerData speaker : activity.m_speakerList)
            {
                if (speaker == null)
                    continue;

                if (speaker.m_userId.equals(data.userID))
                {
                    isDrawView = true;
                    userId = speaker.m_userId;
                    videoViewNum = speaker.m_videoViewNum;
                    break;
                }
            }

            if (!s_infoAccessor.getUserInfo().isMyId(data.userID))
            {
                // A category 1 user without isDrawView fails this test and then fails the category
                // 2 test, so the marker stays hidden. Categories other than 1 and 2 show no marker
                // on this list.
                if (s_infoAccessor.getRoomInfo().getCategory() == 1 && isDrawView)
                {
                    if (s_infoAccessor.getUserInfo().isOwnerId(data.userID))
                        dispImg.setVisibility(View.VISIBLE);
                    else if (videoViewNum < (AppModule.isTablet() || s_infoAccessor.getUserInfo().isMainUser() ? 4 : 2))
                        dispImg.setVisibility(View.VISIBLE);
                }
                else if (s_infoAccessor.getRoomInfo().getCategory() == 2)
                {
                    if (m_manySpeakerIdList.contains(userId) && m_manySpeakerIdList.indexOf(userId) < 19)
                        dispImg.setVisibility(View.VISIBLE);
                }
            }

            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(data.userName);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));

            if (s_infoAccessor.getUserInfo().isMyId(data.userID))
            {
                text.setTextColor(getColorCode(R.color.text_unusual));
            }
            else
            {
                text.setTextColor(getColorCode(R.color.basic_text));
            }

            return view;
        }

    }

    /**
     * Draws rows of m_reserveArray with only a name and the own-user color, with no owner or
     * display markers.
     */
    class ReserveListAdapter extends ArrayAdapter<SimpleData>
    {

        public ReserveListAdapter(Context context, int textViewResourceId, ArrayList<SimpleData> objects)
        {
            super(context, textViewResourceId, objects);
            m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MainActivity activity = (MainActivity) getActivity();

            if (activity == null || activity.m_speakerList == null)
                return convertView;

            View view = convertView;
            if (view == null)
            {
                view = m_inflater.inflate(R.layout.list_base, null);

                if (AppModule.isTablet())
                {

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        view.setMinimumHeight(MainActivity.s_height / 15);
                    else
                        view.setMinimumHeight(MainActivity.s_width / 15);
                }

            }

            SimpleData data = getItem(position);

            // A null item leaves the row's text as it was and returns the view without binding.
            if (data == null)
                return view;

            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(data.userName);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));

            if (s_infoAccessor.getUserInfo().isMyId(data.userID))
            {
                text.setTextColor(getColorCode(R.color.text_unusual));
            }
            else
            {
                text.setTextColor(getColorCode(R.color.basic_text));
            }

            return view;
        }
    }

    /**
     * Draws rows of m_switchArray and marks the selected row (m_switchListSelectIndex) with a
     * checked box added in code. It does not read MainActivity.
     */
    class SwitchListAdapter extends ArrayAdapter<SimpleData>
    {

        public SwitchListAdapter(Context context, int textViewResourceId, List<SimpleData> objects)
        {
            super(context, textViewResourceId, objects);
            m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                view = m_inflater.inflate(R.layout.list_base, null);

                if (AppModule.isTablet())
                {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        view.setMinimumHeight(MainActivity.s_height / 15);
                    else
                        view.setMinimumHeight(MainActivity.s_width / 15);
                }
            }

            TextView text = (TextView) view.findViewById(R.id.text);

            // A null item shows blank text instead of a name.
            if (getItem(position) == null)
                text.setText("");
            else
                text.setText(getItem(position).userName);

            text.setTextColor(getColorCode(R.color.basic_text));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));

            // The checkbox is added only if the row does not already hold one with TAG_CHECKBOX,
            // so binding the same row again does not stack boxes. It is non-clickable and
            // non-focusable, so the row still takes the tap and onItemClick fires.
            if (m_switchListSelectIndex == position)
            {
                if (view.findViewWithTag(TAG_CHECKBOX) == null)
                {
                    CheckBox checkBox = new AppCompatCheckBox(getContext());
                    checkBox.setTag(TAG_CHECKBOX);
                    checkBox.setChecked(true);
                    checkBox.setClickable(false);
                    checkBox.setFocusable(false);
                    checkBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    ((LinearLayout) text.getParent()).addView(checkBox);
                }

            }
            else
            {
                // Recycled rows may carry the checkbox from an earlier selected position, so any
                // row that is not selected has it removed.
                if (view.findViewWithTag(TAG_CHECKBOX) != null)
                    ((LinearLayout) text.getParent()).removeView(view.findViewWithTag(TAG_CHECKBOX));
            }

            return view;
        }

    }


    /**
     * Tab ids for the pager. They are not the same numbers as m_listType (ID_ENTRY is 0 but the
     * entry list type is 1), and setCurrentListType and createComponent do the mapping.
     */
    private static final int ID_ENTRY                   = 0;
    private static final int ID_SPEAKER                 = 1;
    private static final int ID_RESERVE                 = 2;
    private static final int ID_SWITCH                  = 3;

    /**
     * Tags on the title-bar change button and the reserve button. onClick switches on the clicked
     * view's tag text.
     */
    public static final String TAG_BTN_CHANGE  = "change";
    public static final String TAG_BTN_RESERVE = "reserve";

    /**
     * Tab names accepted by changeListTab.
     */
    public static final String LIST_TAB_ENTRY = "tab_entry";
    public static final String LIST_TAB_SPEAKER = "tab_speaker";
    public static final String LIST_TAB_RESERVE = "tab_reserve";

    /**
     * Tag that marks the checkbox SwitchListAdapter adds to the selected row, so it can be found
     * and removed later.
     */
    public static final String TAG_CHECKBOX = "check";

    LinearLayout m_lTitleBar;

    Button m_btReserve;

    /**
     * Shared by all adapters for inflating rows. Each adapter constructor overwrites it.
     */
    private LayoutInflater m_inflater = null;

    /**
     * Each array is the backing list given to its ArrayAdapter. Changing an array and calling
     * notifyDataSetChanged updates the list, and adapter.clear() empties the same array.
     */
    private ArrayList<SimpleData> m_speakerArray = null;
    private ArrayList<SimpleData> m_enterArray = null;
    private ArrayList<SimpleData> m_reserveArray = null;
    private ArrayList<SimpleData> m_switchArray = null;


    private SpeakerListAdapter m_sla;
    private EnterListAdapter m_ela;
    private ReserveListAdapter m_rla;
    private SwitchListAdapter m_swa;

    /**
     * Order matters: entries at index 0 to 18 count as shown speakers and index 19 onward feed the
     * switch list. The list stays null until loadBundleData or updateManySpeakerList sets it.
     */
    private ArrayList<String> m_manySpeakerIdList = null;

    /**
     * Created in onAttach. The update methods return early while it is null, before the fragment
     * is attached.
     */
    private Handler m_handler = null;

    /**
     * Holds m_listType from the moment setSwitchList is called, so switchListClosed can restore
     * it.
     */
    private int m_typeBeforeSwitchList = -1;

    private AlertDialog m_dialog = null;

    /**
     * The user chosen in onItemClick. Every dialog action method reads these fields when an item
     * is picked.
     */
    private String m_targetUserId = null;
    private String m_targetUserName = null;

    /**
     * -1 means no list, 0 speaker, 1 entry, 2 reserve and 3 switch. The value 3 equals ID_SWITCH,
     * so checks against ID_SWITCH work on this field.
     */
    int m_listType = -1;
    /**
     * The video index given to setSwitchList. It becomes the first argument of switchRemoteView.
     */
    int m_longPressVideoNum = -1;

    /**
     * Index into m_switchArray of the checked row, or -1 when none is checked.
     */
    int m_switchListSelectIndex = -1;

    /**
     * While initList runs, onItemClick ignores taps. When m_needUpdate is set, initList clears it
     * and runs once more at the end.
     */
    boolean m_isListInitializing = false;
    boolean m_needUpdate = false;
    private ViewPager m_viewpager = null;
    private ListPagerAdapter m_adapter = null;

    /**
     * The arrays are created here, not in onCreateView, so they exist before any update method or
     * adapter uses them.
     */
    public ListFragment()
    {
        init();
    }

    private void init()
    {
        m_speakerArray = new ArrayList<SimpleData>();
        m_enterArray = new ArrayList<SimpleData>();
        m_reserveArray = new ArrayList<SimpleData>();
        m_switchArray = new ArrayList<SimpleData>();
    }

    /**
     * If the fragment already has an arguments bundle, it is changed in place. Otherwise a new
     * bundle is filled and set as the arguments. The keys must match those loadBundleData reads.
     */
    public void setBundleData(int maxVideoCnt, ArrayList<String> manySpeakerIds)
    {
        Bundle bundle = new Bundle();
        boolean isDefaultArguments = false;
        if (getArguments() != null)
        {
            isDefaultArguments = true;
            bundle = getArguments();
        }
        bundle.putInt("maxVideoCnt", maxVideoCnt);
        bundle.putStringArrayList("manySpeakerIdList", manySpeakerIds);

        if (!isDefaultArguments)
        {
            setArguments(bundle);
        }
    }

    /**
     * Reads the keys written by setBundleData. getInt gives 0 if maxVideoCnt is absent, and
     * getStringArrayList gives null if the list is absent.
     */
    @Override
    protected void loadBundleData(Bundle bundle)
    {
        m_maxVideoCnt = bundle.getInt("maxVideoCnt");
        m_manySpeakerIdList = bundle.getStringArrayList("manySpeakerIdList");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Bound to the main looper, so every posted lambda runs on the UI thread where the
        // adapters and views are changed.
        m_handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A non-null saved state takes priority over the arguments as the source of the video
        // count and speaker id list.
        if (null != savedInstanceState)
        {
            loadBundleData(savedInstanceState);
        }
        else if (getArguments() != null)
        {
            loadBundleData(getArguments());
        }

        View view = inflater.inflate(R.layout.fragment_base_multi_page, container, false);

        LinearLayout lbaseView = (LinearLayout) view.findViewById(R.id.frag_base_multi);

        m_lTitleBar = (LinearLayout) view.findViewById(R.id.titleBar);

        // With zero width and weight 1, the title fills whatever width the change button leaves in
        // the bar.
        TextView tMainTitle = new TextView(m_context);
        tMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        tMainTitle.setTextColor(getColorCode(R.color.white));
        tMainTitle.setGravity(Gravity.CENTER);
        tMainTitle.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        m_lTitleBar.addView(tMainTitle);

        // In switch mode the change button starts unclickable and grayed. onItemClick enables it
        // once a row is selected.
        if (m_listType == ID_SWITCH)
        {
            tMainTitle.setText(getString(R.string.list_switch_video));

            ImageButton bt = new ImageButton(m_context);
            bt.setTag(TAG_BTN_CHANGE);
            bt.setOnClickListener(this);
            bt.setClickable(false);
            bt.setImageResource(R.drawable.leftbtn);
            bt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            bt.setBackgroundColor(Color.TRANSPARENT);
            bt.setColorFilter(getColorCode(R.color.button_gray_out), PorterDuff.Mode.SRC_IN);
            bt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            m_lTitleBar.addView(bt);
        }
        else
        {
            // Outside switch mode the title bar shows only in category 0 and is hidden otherwise.
            if (s_infoAccessor.getRoomInfo().getCategory() == 0)
            {
                tMainTitle.setText(getString(R.string.list_title));
            }
            else
            {
                m_lTitleBar.setVisibility(View.GONE);
            }
        }

        // The reserve button is built only in category 1, for users who are not the main user, and
        // never in switch mode. setReserveBtnState then sets its text.
        if (s_infoAccessor.getRoomInfo().getCategory() == 1 && !s_infoAccessor.getUserInfo().isMainUser() && m_listType != ID_SWITCH)
        {
            m_btReserve = new Button(m_context);
            m_btReserve.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
            m_btReserve.setTextColor(Color.WHITE);
            m_btReserve.setTag(TAG_BTN_RESERVE);
            m_btReserve.setBackgroundResource(R.drawable.background_button);
            m_btReserve.setOnClickListener(this);
            m_btReserve.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, getPixel(R.dimen.tool_bar_height), Gravity.CENTER));

            LinearLayout bottomBar = (LinearLayout) view.findViewById(R.id.reserveBtn);
            bottomBar.addView(m_btReserve);

            setReserveBtnState();
        }

        // Pages per mode: switch mode gets one switch page, category 0 a speaker page, category 1
        // entry, speaker and reserve, and any other category entry and speaker. This order sets
        // both the tab order and what getIndex returns.
        m_adapter = new ListPagerAdapter(m_context);

        if (m_listType == ID_SWITCH)
        {
            m_adapter.add(ID_SWITCH);
        }
        else if (s_infoAccessor.getRoomInfo().getCategory() == 0)
        {
            m_adapter.add(ID_SPEAKER);
        }
        else if (s_infoAccessor.getRoomInfo().getCategory() == 1)
        {
            m_adapter.add(ID_ENTRY);
            m_adapter.add(ID_SPEAKER);
            m_adapter.add(ID_RESERVE);

            lbaseView.setPadding(getPixel(R.dimen.padding_s), 0, getPixel(R.dimen.padding_s), 0);
        }
        else
        {
            m_adapter.add(ID_ENTRY);
            m_adapter.add(ID_SPEAKER);
        }

        m_viewpager = (ViewPager) view.findViewById(R.id.viewPager);
        m_viewpager.setAdapter(m_adapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(m_viewpager);
        // Besides setupWithViewPager, this listener keeps the tab indicator following page swipes.
        m_viewpager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(tabLayout));

        // With a single page, in category 0 or switch mode, the tab strip is hidden.
        if (s_infoAccessor.getRoomInfo().getCategory() == 0 || m_listType == ID_SWITCH)
        {
            tabLayout.setVisibility(View.GONE);
        }

        // initList fills the arrays here, before the pager builds its pages, so new adapters start
        // with data. Switch mode fills its array in createComponent through setSwitchListData
        // instead.
        if (m_listType != ID_SWITCH)
            initList();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Closing the view while in switch mode restores the earlier list type and clears the
        // switch state.
        if (m_listType == ID_SWITCH)
        {
            switchListClosed();
        }

        dismissDialog();
    }

    /**
     * Rebuilds the speaker, entry and reserve arrays from MainActivity's lists: entry gets every
     * client, speaker gets a filtered subset, and reserve is filled only in category 1.
     */
    void initList()
    {
        m_isListInitializing = true;

        // Clearing through an existing adapter empties its shared array, so the rebuild below
        // starts from empty lists once adapters exist.
        if (m_sla != null || m_ela != null || m_rla != null)
            clearList();


        MainActivity activity = (MainActivity) getActivity();

        if (activity == null || activity.m_speakerList == null || s_infoAccessor == null)
            return;

        // Loops over a copy, so changes to the activity's client list during the loop do not
        // affect this pass.
        ArrayList<ClientData> clientList = new ArrayList<ClientData>(activity.m_clientList);

        // In category 0 every non-null client goes into the speaker array and the entry array
        // stays empty.
        if (s_infoAccessor.getRoomInfo().getCategory() == 0)
        {
            ClientData speaker;

            for (int i = 0; i < clientList.size(); i++)
            {
                speaker = clientList.get(i);

                if (speaker == null)
                    continue;

                m_speakerArray.add(new SimpleData(speaker.m_userId, speaker.m_userName, speaker.m_userType));
            }
        }
        else if (s_infoAccessor.getRoomInfo().getCategory() == 1)
        {
            ClientData speaker;

            for (int i = 0; i < clientList.size(); i++)
            {
                speaker = clientList.get(i);

                if (speaker == null)
                    continue;

                m_enterArray.add(new SimpleData(speaker.m_userId, speaker.m_userName, speaker.m_userType));

                // Once the speaker array holds as many entries as m_speakerList has slots, further
                // clients go only into the entry array. For example, with 4 slots and 4 speakers
                // found, the fifth client is skipped for the speaker list.
                if (m_speakerArray.size() == activity.m_speakerList.length)
                    continue;

                // The main user, or a user with speech right, adds their own row to the speaker
                // array directly, even when they are not in m_speakerList.
                if (s_infoAccessor.getUserInfo().isMainUser() || s_infoAccessor.getUserInfo().hasSpeechRight())
                {
                    if (s_infoAccessor.getUserInfo().isMyId(speaker.m_userId))
                    {
                        m_speakerArray.add(new SimpleData(speaker.m_userId, speaker.m_userName, speaker.m_userType));
                        continue;
                    }
                }

                // Other clients join the speaker array only if their id matches a non-null
                // m_speakerList slot.
                for (int j = 0; j < activity.m_speakerList.length; j++)
                {
                    if (activity.m_speakerList[j] != null && speaker.m_userId.equals(activity.m_speakerList[j].m_userId))
                    {
                        m_speakerArray.add(new SimpleData(speaker.m_userId, speaker.m_userName, speaker.m_userType));
                        break;
                    }
                }
            }
        }
        else
        {
            ClientData speaker;

            for (int i = 0; i < clientList.size(); i++)
            {
                speaker = clientList.get(i);

                if (speaker == null)
                    continue;

                m_enterArray.add(new SimpleData(speaker.m_userId, speaker.m_userName, speaker.m_userType));

                if (m_speakerArray.size() == activity.m_speakerList.length)
                    continue;

                // In other categories the user's own row is added when hasSpeechRightMany is true.
                // Everyone else is added only if listed in m_manySpeakerIdList.
                if (s_infoAccessor.getUserInfo().hasSpeechRightMany() && s_infoAccessor.getUserInfo().isMyId(speaker.m_userId))
                {
                    m_speakerArray.add(new SimpleData(speaker.m_userId, speaker.m_userName, speaker.m_userType));
                    continue;
                }

                if (m_manySpeakerIdList.contains(speaker.m_userId))
                    m_speakerArray.add(new SimpleData(speaker.m_userId, speaker.m_userName, speaker.m_userType));
            }
        }

        // Only category 1 rooms keep a reserve list
        if (s_infoAccessor.getRoomInfo().getCategory() != 1)
        {
            // The flag is cleared before the check, so the repeat run below can set and clear it
            // again.
            m_isListInitializing = false;

            if (m_needUpdate)
            {
                m_needUpdate = false;
                initList();
            }
            return;
        }

        // Reserve rows use the two-argument SimpleData constructor, so they carry the default user
        // type.
        for (ReserveData reserve : activity.m_reserveList)
        {
            if (reserve == null)
                continue;

            m_reserveArray.add(new SimpleData(reserve.m_userID, reserve.m_userName));
        }

        m_isListInitializing = false;

        if (m_needUpdate)
        {
            m_needUpdate = false;
            initList();
        }
    }

    /**
     * The array change and the refresh both run on the main thread through the handler. When the
     * handler is null the update is dropped.
     */
    void speakerUpdate(final boolean add, final String id, final String name, final String userType)
    {
        if (m_handler == null)
            return;

        m_handler.post(
                () -> {
                    if (!add)
                    {
                        for (int i = 0; i < m_speakerArray.size(); i++)
                        {
                            // Removes only the first entry with a matching id.
                            if (m_speakerArray.get(i).userID.equals(id))
                            {
                                m_speakerArray.remove(i);
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Appends to the end of the list without checking for an existing entry
                        // with the same id.
                        m_speakerArray.add(new SimpleData(id, name, userType));
                    }

                    // Any open action dialog is dismissed once the list has changed.
                    if (m_dialog != null)
                        m_dialog.dismiss();

                    if (m_sla != null)
                    {
                        m_sla.notifyDataSetChanged();
                    }

                    // In switch mode a speaker change also rebuilds the switch list, because its
                    // contents come from the speakers' view numbers.
                    if (m_listType == ID_SWITCH)
                    {
                        switchAdapterUpdate();
                    }
                }
        );
    }

    /**
     * Same pattern as speakerUpdate but for the entry array. The switch list is not touched.
     */
    void enterUpdate(final boolean add, final String id, final String name, final String userType)
    {
        if (m_handler == null)
            return;

        m_handler.post(
                () -> {
                    if (!add)
                    {
                        for (int i = 0; i < m_enterArray.size(); i++)
                        {
                            if (m_enterArray.get(i).userID.equals(id))
                            {
                                m_enterArray.remove(i);
                                break;
                            }
                        }
                    }
                    else
                    {
                        m_enterArray.add(new SimpleData(id, name, userType));
                    }

                    if (m_dialog != null)
                        m_dialog.dismiss();

                    if (m_ela != null)
                    {
                        m_ela.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * The reserve array is rebuilt from MainActivity.m_reserveList on the caller's thread. Only
     * the dialog dismissal and the adapter refresh are posted to the handler.
     */
    void reserveUpdate()
    {
        m_reserveArray.clear();

        MainActivity activity = (MainActivity) getActivity();

        if (activity == null)
            return;

        for (ReserveData reserve : activity.m_reserveList)
        {
            m_reserveArray.add(new SimpleData(reserve.m_userID, reserve.m_userName));
        }

        if (m_handler == null)
            return;

        m_handler.post(
                () -> {
                    if (m_dialog != null)
                        m_dialog.dismiss();

                    if (m_rla != null)
                    {
                        m_rla.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Rebuilds m_switchArray using the same filters as setSwitchListData, without name masking,
     * and clears the selection. The posted part refreshes the list and grays the change button.
     */
    void switchAdapterUpdate()
    {
        m_switchArray.clear();
        m_switchListSelectIndex = -1;

        MainActivity activity = (MainActivity) getActivity();

        if (activity == null || activity.m_speakerList == null || s_infoAccessor == null)
            return;

        for (SpeakerData data : activity.m_speakerList)
        {
            if (data == null)
                continue;

            if (s_infoAccessor.getRoomInfo().getCategory() == 0)
            {
                // Category 0 lists speakers whose view number is at or above m_maxVideoCnt. With a
                // maximum of 4, views 4, 5 and so on are offered; this is the complement of the
                // speaker list's marker rule.
                int videoNum = m_maxVideoCnt;

                if (data.m_videoViewNum >= videoNum)
                {
                    m_switchArray.add(new SimpleData(data.m_userId, data.m_userName));
                }
            }
            else if (s_infoAccessor.getRoomInfo().getCategory() == 1)
            {
                // Category 1 offers only speakers with view number 2 or 3.
                if (data.m_videoViewNum >= 2 && data.m_videoViewNum < 4)
                {
                    m_switchArray.add(new SimpleData(data.m_userId, data.m_userName));
                }
            }
            else
            {
                // Other categories offer speakers at index 19 or later in m_manySpeakerIdList.
                if (m_manySpeakerIdList.contains(data.m_userId) && 19 <= m_manySpeakerIdList.indexOf(data.m_userId))
                    m_switchArray.add(new SimpleData(data.m_userId, data.m_userName));
            }
        }

        if (m_handler == null)
            return;

        m_handler.post(
                () -> {
                    if (m_swa != null)
                        m_swa.notifyDataSetChanged();

                    if (m_switchArray.size() == 0)
                    {
                        // With nothing left to switch to, the popup is asked to close.
                        m_maInterface.hidePopupWindow(true);
                    }

                    // The selection was reset above, so the change button is disabled again.
                    m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE).setClickable(false);
                    ((ImageButton) m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE)).setColorFilter(getColorCode(R.color.button_gray_out));
                }
        );
    }

    /**
     * Posts a refresh of every adapter that has been built.
     */
    void refreshList()
    {
        if (m_handler != null)
        {
            m_handler.post(() -> {
                if (m_sla != null)
                    m_sla.notifyDataSetChanged();

                if (m_ela != null)
                    m_ela.notifyDataSetChanged();

                if (m_rla != null)
                    m_rla.notifyDataSetChanged();

                if (m_swa != null)
                    m_swa.notifyDataSetChanged();
            });
        }
    }

    /**
     * ArrayAdapter.clear empties the shared backing arrays as well, and each adapter that exists
     * is refreshed.
     */
    void clearList()
    {
        if (m_sla != null)
        {
            m_sla.clear();
            m_sla.notifyDataSetChanged();
        }
        if (m_ela != null)
        {
            m_ela.clear();
            m_ela.notifyDataSetChanged();
        }
        if (m_rla != null)
        {
            m_rla.clear();
            m_rla.notifyDataSetChanged();
        }
        if (m_swa != null)
        {
            m_swa.clear();
            m_swa.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before onCreateView builds the view, because onCreateView checks for
     * ID_SWITCH to build the switch UI and skip initList. It keeps the previous type for
     * switchListClosed.
     */
    void setSwitchList(int videoIndex)
    {
        m_typeBeforeSwitchList = m_listType;
        m_longPressVideoNum = videoIndex;
        if (m_switchArray == null)
            m_switchArray = new ArrayList<SimpleData>();
        m_listType = ID_SWITCH;
    }

    /**
     * Only replaces the reference. The arrays and rows change only when initList, an update method
     * or refreshList runs next.
     */
    void updateManySpeakerList(ArrayList<String> manySpeakerId)
    {
        m_manySpeakerIdList = manySpeakerId;
    }

    /**
     * The dialog's items depend on owner status, so an open dialog is closed when this user
     * becomes owner.
     */
    @Override
    public void onChangeOwner(boolean becomeOwner)
    {
        if (isVisible() && becomeOwner)
            dismissDialog();
    }

    /**
     * The reserve button's text depends on speech right, so it is refreshed here.
     */
    @Override
    public void onChangeSpeechRight()
    {
        if (isVisible())
            setReserveBtnState();
    }

    @Override
    public void onChangeReserveState()
    {
        if (isVisible())
            setReserveBtnState();
    }

    @Override
    public void onDisconnect()
    {
        dismissDialog();
    }

    /**
     * Does nothing for an unknown tab name or for a tab this mode does not have. For example,
     * LIST_TAB_RESERVE in a category 0 room gives getIndex -1.
     */
    public void changeListTab(String tabName)
    {
        int tabId = selectTabID(tabName);
        if (tabId == -1)
            return;
        int index = m_adapter.getIndex(tabId);
        if (index == -1)
            return;
        m_viewpager.setCurrentItem(index);
    }

    /**
     * Maps a public tab name to its ID_* value, or -1. As a Java string switch, a null tab throws
     * NullPointerException.
     */
    private int selectTabID(String tab)
    {
        int tabId = -1;
        switch (tab)
        {
        case LIST_TAB_ENTRY:
            tabId = ID_ENTRY;
            break;
        case LIST_TAB_SPEAKER:
            tabId = ID_SPEAKER;
            break;
        case LIST_TAB_RESERVE:
            tabId = ID_RESERVE;
            break;

        }
        return tabId;
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the view's tag, which onCreateView sets to TAG_BTN_CHANGE or
        // TAG_BTN_RESERVE.
        switch (v.getTag().toString())
        {
        case TAG_BTN_CHANGE:
            MainActivity activity = (MainActivity) getActivity();

            if (activity == null || activity.m_speakerList == null)
                break;

            // Looks up the selected user's current view number. The change button is clickable
            // only after onItemClick has set m_switchListSelectIndex.
            int videoViewNum = -1;
            for (int i = 0; i < activity.m_speakerList.length; i++)
            {
                if (activity.m_speakerList[i] == null)
                    continue;

                if (activity.m_speakerList[i].m_userId.equals(m_switchArray.get(m_switchListSelectIndex).userID))
                {
                    videoViewNum = activity.m_speakerList[i].m_videoViewNum;
                    break;
                }
            }

            // If the selected user is no longer among the speakers, videoViewNum stays -1 and
            // nothing happens.
            if (videoViewNum > -1 && m_maInterface != null)
            {
                // Swaps the long-pressed video index with the selected speaker's view, then clears
                // the selection, disables the button and closes the popup.
                m_maInterface.switchRemoteView(m_longPressVideoNum, videoViewNum);

                m_switchListSelectIndex = -1;

                m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE).setClickable(false);
                ((ImageButton) m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE)).setColorFilter(getColorCode(R.color.button_gray_out));

                m_maInterface.hidePopupWindow(true);
            }
            break;
        case TAG_BTN_RESERVE:
            if (m_maInterface != null)
                m_maInterface.changeReserveState();

            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Any open dialog is dismissed when the orientation changes to landscape or portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (m_dialog != null && m_dialog.isShowing())
                m_dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // In switch mode a tap toggles the selection. Tapping the selected row again clears it and
        // grays the button; any other row becomes selected and enables it. The adapter is
        // refreshed to move the checkbox.
        if (m_listType == ID_SWITCH)
        {
            if (m_switchListSelectIndex == position)
            {
                m_switchListSelectIndex = -1;

                m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE).setClickable(false);
                ((ImageButton) m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE)).setColorFilter(getColorCode(R.color.button_gray_out));
            }
            else
            {
                m_switchListSelectIndex = position;

                m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE).setClickable(true);
                ((ImageButton) m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE)).setColorFilter(null);
            }

            m_swa.notifyDataSetChanged();

            return;
        }

        // Taps are ignored while lists are rebuilding or while a dialog is already showing.
        if (m_isListInitializing)
            return;

        if (m_dialog != null && m_dialog.isShowing())
            return;


        // List types: 0 = speaker, 1 = entry, 2 = reserve
        if (m_listType == 0)
        {
            // Tapping the user's own row opens no dialog.
            if (s_infoAccessor.getUserInfo().isMyId(m_speakerArray.get(position).userID))
                return;
            m_targetUserId = m_speakerArray.get(position).userID;
            m_targetUserName = m_speakerArray.get(position).userName;
        }
        else if (m_listType == 1)
        {
            if (s_infoAccessor.getUserInfo().isMyId(m_enterArray.get(position).userID))
                return;
            m_targetUserId = m_enterArray.get(position).userID;
            m_targetUserName = m_enterArray.get(position).userName;
        }
        else if (m_listType == 2 && getActivity() != null)
        {
            // For the reserve list the target is read straight from MainActivity.m_reserveList at
            // the tapped position, not from m_reserveArray.
            if (s_infoAccessor.getUserInfo().isMyId(((MainActivity) getActivity()).m_reserveList.get(position).m_userID))
                return;
            m_targetUserId = ((MainActivity) getActivity()).m_reserveList.get(position).m_userID;
            m_targetUserName = ((MainActivity) getActivity()).m_reserveList.get(position).m_userName;
        }

        // The dialog can only be closed with its Cancel button or an item, and its title is the
        // target user's name.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(m_targetUserName);
        builder.setNegativeButton(R.string.btn_cancel, null);

        // Each helper sets m_dialog to a new dialog, or to null when no action applies. A dialog
        // is shown only when one was created.
        switch (m_listType)
        {
        case 0:
            speakerListDialog(builder);
            break;

        case 1:
            entryListDialog(builder);
            break;

        case 2:
            reserveListDialog(builder);
            break;
        }

        if (m_dialog != null)
            m_dialog.show();
    }

    /**
     * Builds parallel lists: selList holds labels and funcList holds action codes, so the tapped
     * index maps to its code. For example, labels [message, AP share] with codes [0, 4]: tapping
     * the second gives which 1, code 4, apShareRequest.
     */
    private void speakerListDialog(AlertDialog.Builder builder)
    {
        MainActivity activity = (MainActivity) getActivity();

        if (activity == null || s_infoAccessor == null)
            return;

        ArrayList<String> selList = new ArrayList<String>();
        ArrayList<Integer> funcList = new ArrayList<Integer>();

        // isHWUser is checked against the speaker array here because the target came from the
        // speaker list.
        if (s_infoAccessor.getShareInfo().isAvailableMessage() && !isHWUser(m_targetUserId, true))
        {
            selList.add(getString(R.string.func_send_msg));
            funcList.add(0);
        }

        if (s_infoAccessor.getUserInfo().isOwner())
        {
            // Owner-only actions: change chairman outside category 1 when free captaincy is off,
            // eject when forced leave is available, and stop speech in category 1.
            if (s_infoAccessor.getRoomInfo().getCategory() != 1 && !s_infoAccessor.getShareInfo().isAvailableCaptainFree()
                    && !isHWUser(m_targetUserId, true)
            )
            {
                selList.add(getString(R.string.func_change_chairman));
                funcList.add(1);
            }

            if (s_infoAccessor.getShareInfo().isAvailableForceLeave())
            {
                selList.add(getString(R.string.func_eject));
                funcList.add(2);
            }

            if (s_infoAccessor.getRoomInfo().getCategory() == 1)
            {
                selList.add(getString(R.string.list_stop_speech));
                funcList.add(3);
            }
        }

        if (m_maInterface.canAPShareRequest(m_targetUserId)
                && !isHWUser(m_targetUserId, true)
        )
        {
            selList.add(s_infoAccessor.getAPShareInfo().getApShareReqMenuText());
            funcList.add(4);
        }

        // With no applicable action, m_dialog is set to null so onItemClick shows nothing.
        if (selList.size() == 0)
        {
            m_dialog = null;
            return;
        }
        m_dialog = builder.setItems(selList.toArray(new String[0]), (dialog, which) -> {
            switch (funcList.get(which))
            {
            case 0:
                msgBtnFunc();
                break;

            case 1:
                changeOwner();
                break;

            case 2:
                forceLeave();
                break;

            case 3:
                endSpeech();
                break;

            case 4:
                apShareRequest();
                break;
            }
        }

        ).create();
    }

    /**
     * Same pattern as speakerListDialog for entry rows, with its own code set: code 3 here is
     * forced speech nomination, not stop speech.
     */
    private void entryListDialog(AlertDialog.Builder builder)
    {
        MainActivity activity = (MainActivity) getActivity();

        if (activity == null || s_infoAccessor == null)
            return;

        ArrayList<String> selList = new ArrayList<String>();
        ArrayList<Integer> funcList = new ArrayList<Integer>();


        if (s_infoAccessor.getShareInfo().isAvailableMessage() && !isHWUser(m_targetUserId, false))
        {
            selList.add(getString(R.string.func_send_msg));
            funcList.add(0);
        }

        if (s_infoAccessor.getUserInfo().isOwner())
        {
            if (s_infoAccessor.getRoomInfo().getCategory() == 2 && !s_infoAccessor.getShareInfo().isAvailableCaptainFree()
                    && !isHWUser(m_targetUserId, false)
            )
            {
                selList.add(getString(R.string.func_change_chairman));
                funcList.add(1);
            }

            if (s_infoAccessor.getShareInfo().isAvailableForceLeave())
            {
                selList.add(getString(R.string.func_eject));
                funcList.add(2);
            }

            // Owners can nominate a speaker outside category 2.
            if (!isHWUser(m_targetUserId, false) && s_infoAccessor.getRoomInfo().getCategory() != 2)
            {
                selList.add(getString(R.string.list_speech_nominate));
                funcList.add(3);
            }

            // The AP share request shows in category 2 for owners only. It checks the target
            // against the speaker array, not the entry array.
            if (s_infoAccessor.getRoomInfo().getCategory() == 2 && m_maInterface.canAPShareRequest(m_targetUserId)
                    && !isHWUser(m_targetUserId, true)
            )
            {
                selList.add(s_infoAccessor.getAPShareInfo().getApShareReqMenuText());
                funcList.add(4);
            }
        }

        if (selList.size() == 0)
        {
            m_dialog = null;
            return;
        }

        m_dialog = builder.setItems(selList.toArray(new String[0]), (dialog, which) -> {
            switch (funcList.get(which))
            {
            case 0:
                msgBtnFunc();
                break;
            case 1:
                changeOwner();
                break;
            case 2:
                forceLeave();
                break;
            case 3:
                forceSpeechNominate();
                break;
            case 4:
                apShareRequest();
                break;
            }
        }

        ).create();
    }

    /**
     * Codes here are 0 message, 1 eject, 2 speech permission and 3 deny. They differ from the
     * other dialogs, so this lambda's switch must match only this method's lists.
     */
    private void reserveListDialog(AlertDialog.Builder builder)
    {
        MainActivity activity = (MainActivity) getActivity();

        if (activity == null || s_infoAccessor == null)
            return;

        ArrayList<String> selList = new ArrayList<String>();
        ArrayList<Integer> funcList = new ArrayList<Integer>();


        if (s_infoAccessor.getShareInfo().isAvailableMessage() && !isHWUser(m_targetUserId, false))
        {
            selList.add(getString(R.string.func_send_msg));
            funcList.add(0);
        }

        if (s_infoAccessor.getUserInfo().isOwner())
        {
            if (s_infoAccessor.getShareInfo().isAvailableForceLeave())
            {
                selList.add(getString(R.string.func_eject));
                funcList.add(1);
            }

            // Owners always get the permit and deny choices for reserve rows.
            selList.add(getString(R.string.list_speech_permission));
            funcList.add(2);

            selList.add(getString(R.string.list_reserve_deny));
            funcList.add(3);
        }

        if (selList.size() == 0)
        {
            m_dialog = null;
            return;
        }

        m_dialog = builder.setItems(selList.toArray(new String[0]), (dialog, which) -> {
            switch (funcList.get(which))
            {
            case 0:
                msgBtnFunc();
                break;
            case 1:
                forceLeave();
                break;
            case 2:
                speechNominate();
                break;
            case 3:
                reserveCancel();
                break;
            }
        }

        ).create();
    }

    /**
     * Like the other action methods below, this passes m_targetUserId to m_maInterface and does
     * nothing if the interface is null.
     */
    private void msgBtnFunc()
    {
        if (m_maInterface != null)
            m_maInterface.dispMessageEditor(m_targetUserId);
    }

    private void changeOwner()
    {
        if (m_maInterface != null)
            m_maInterface.changeOwner(m_targetUserId, m_targetUserName);
    }

    private void forceLeave()
    {
        if (m_maInterface != null)
            m_maInterface.forceLeave(m_targetUserId, m_targetUserName);
    }

    private void endSpeech()
    {
        if (m_maInterface != null)
            m_maInterface.endSpeech(m_targetUserId);
    }

    private void forceSpeechNominate()
    {
        // The log line is written at level 2 before the interface check, so it is written even
        // when nothing is sent.
        String log = getString(R.string.log_list_speech_nominate_tapped, m_targetUserId);
        LogFileManager.writeLogFile(2, log, false);

        if (m_maInterface != null)
            m_maInterface.forceSpeechNominate(m_targetUserId);
    }

    private void speechNominate()
    {

        String log = getString(R.string.log_list_speech_permit_tapped, m_targetUserId);
        LogFileManager.writeLogFile(2, log, false);

        if (m_maInterface != null)
            m_maInterface.speechNominate(m_targetUserId);
    }

    private void reserveCancel()
    {
        if (m_maInterface != null)
            m_maInterface.cancelSpeechReserve(m_targetUserId);
    }

    private void apShareRequest()
    {
        if (m_maInterface != null)
        {
            // The message id comes from the AP share info for this user and is sent as a free
            // message to the same user.
            int message = s_infoAccessor.getAPShareInfo().getApShareReqMessage(m_targetUserId);
            m_maInterface.sendFreeMessage(message, m_targetUserId);
        }
    }

    /**
     * Returns whether the first entry with targetId in the speaker array, or in the entry array
     * when isSpeaker is false, has userType "H0". An unknown id returns false.
     */
    private boolean isHWUser(String targetId, boolean isSpeaker)
    {
        if (isSpeaker)
        {
            for (int i = 0; i < m_speakerArray.size(); i++)
            {
                if (m_speakerArray.get(i).userID.equals(targetId))
                    return m_speakerArray.get(i).userType.equals("H0");
            }

        }
        else
        {
            for (int i = 0; i < m_enterArray.size(); i++)
            {
                if (m_enterArray.get(i).userID.equals(targetId))
                    return m_enterArray.get(i).userType.equals("H0");
            }
        }
        return false;
    }

    /**
     * m_dialog is cleared only when the dialog is showing. A dialog that was created but not shown
     * keeps its reference.
     */
    private void dismissDialog()
    {
        if (m_dialog != null && m_dialog.isShowing())
        {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }


    // Maps a tab id to its list type (entry tab -> 1, speaker tab -> 0)
    private void setCurrentListType(int type)
    {
        // Called from setPrimaryItem. An unknown type leaves m_listType unchanged.
        switch (type)
        {
        case ID_ENTRY:
            m_listType = 1;
            break;
        case ID_SPEAKER:
            m_listType = 0;
            break;
        case ID_RESERVE:
            m_listType = 2;
            break;
        case ID_SWITCH:
            m_listType = 3;
            break;
        }
    }

    /**
     * ID_SWITCH and unknown types get an empty title.
     */
    private String createTabItem(int type)
    {
        String tab = "";

        switch (type)
        {
        case ID_ENTRY:
            tab = getString(R.string.list_tab_member);
            break;
        case ID_SPEAKER:
            tab = getString(R.string.list_tab_speaker);
            break;
        case ID_RESERVE:
            tab = getString(R.string.list_tab_waiting);
            break;
        }

        return tab;
    }

    /**
     * Builds one page's ListView and its adapter and sets m_listType. Pages can be built before
     * they are shown, so setPrimaryItem later sets m_listType to the visible page.
     */
    private View createComponent(Context context, int type)
    {
        ListView listView = new ListView(context);
        // Zero height with weight 1 lets the list fill the space its parent leaves.
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        listView.setBackgroundColor(getColorCode(R.color.app_base));

        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOnItemClickListener(this);
        // Single-choice mode keeps one row checked at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        switch (type)
        {
        case ID_ENTRY:
            listView.setAdapter(m_ela = new EnterListAdapter(context, R.layout.list_base, m_enterArray));
            m_listType = 1;
            break;
        case ID_SPEAKER:
            listView.setAdapter(m_sla = new SpeakerListAdapter(context, R.layout.list_base, m_speakerArray));
            m_listType = 0;
            break;

        case ID_RESERVE:
            listView.setAdapter(m_rla = new ReserveListAdapter(context, R.layout.list_base, m_reserveArray));
            m_listType = 2;
            break;
        case ID_SWITCH:
            // The switch array is filled before its adapter is created so the first draw shows the
            // candidates.
            setSwitchListData();
            listView.setAdapter(m_swa = new SwitchListAdapter(context, R.layout.list_base, m_switchArray));
            m_listType = 3;
            break;
        }

        // Posts a refresh of every built adapter, including ones for other pages.
        refreshList();

        return listView;
    }

    /**
     * Appends matching speakers to m_switchArray without clearing it first. switchListClosed and
     * switchAdapterUpdate do the clearing.
     */
    private void setSwitchListData()
    {
        MainActivity activity = (MainActivity) getActivity();

        if (activity == null || activity.m_speakerList == null)
            return;

        for (SpeakerData data : activity.m_speakerList)
        {
            if (data == null)
                continue;

            if (s_infoAccessor.getRoomInfo().getCategory() == 0)
            {
                int videoNum = m_maxVideoCnt;

                if (data.m_videoViewNum >= videoNum)
                {
                    m_switchArray.add(new SimpleData(data.m_userId, data.m_userName));
                }
            }
            else if (s_infoAccessor.getRoomInfo().getCategory() == 1)
            {
                if (data.m_videoViewNum >= 2 && data.m_videoViewNum < 4)
                {
                    // The name is replaced by asterisks only when webinar mode and one-time name
                    // hiding are both on, this user is a one-time user, and the speaker's id
                    // starts with "/".
                    boolean isConfUserNameHide = s_infoAccessor.getShareInfo().isAvailableWebinarMode() && s_infoAccessor.getShareInfo().isWebinarOneTimeUserNameHide()
                            && s_infoAccessor.getUserInfo().isOneTimeUser() && data.m_userId.startsWith("/");
                    String switchName = isConfUserNameHide ? "*****" : data.m_userName;

                    m_switchArray.add(new SimpleData(data.m_userId, switchName));
                }
            }
            else
            {
                if (m_manySpeakerIdList.contains(data.m_userId) && 19 <= m_manySpeakerIdList.indexOf(data.m_userId))
                    m_switchArray.add(new SimpleData(data.m_userId, data.m_userName));
            }
        }
    }

    /**
     * Restores the list type saved by setSwitchList, or -1 for any other saved value. It then
     * disables the change button and resets the switch state, so the title bar must exist when
     * this is called.
     */
    void switchListClosed()
    {
        switch (m_typeBeforeSwitchList)
        {
        case 0:
            m_listType = 0;
            break;
        case 1:
            m_listType = 1;
            break;
        case 2:
            m_listType = 2;
            break;
        default:
            m_listType = -1;
            break;
        }

        m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE).setClickable(false);
        ((ImageButton) m_lTitleBar.findViewWithTag(TAG_BTN_CHANGE)).setColorFilter(getColorCode(R.color.button_gray_out));

        m_typeBeforeSwitchList = -1;
        m_longPressVideoNum = -1;
        m_switchListSelectIndex = -1;
        m_switchArray.clear();
    }

    /**
     * Does nothing when the button was never built. The button is hidden for the main user outside
     * category 0. Otherwise speech right wins over a pending reserve when choosing the text: end
     * speech, then cancel reserve, then reserve.
     */
    private void setReserveBtnState()
    {
        if (m_btReserve == null)
            return;

        if (s_infoAccessor.getRoomInfo().getCategory() != 0 && s_infoAccessor.getUserInfo().isMainUser())
        {
            m_btReserve.setVisibility(View.GONE);
            return;
        }

        if (s_infoAccessor.getUserInfo().hasSpeechRight())
        {
            m_btReserve.setText(AppModule.getStrings(R.string.list_end_speech));
        }
        else if (s_infoAccessor.getUserInfo().isSpeechReserve())
        {
            m_btReserve.setText(AppModule.getStrings(R.string.list_reserve_cancel));
        }
        else
        {
            m_btReserve.setText(AppModule.getStrings(R.string.list_speech_reserve));
        }
    }
}
