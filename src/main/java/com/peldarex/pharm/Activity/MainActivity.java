/*
 * Runs a drug reference screen: a side drawer holds two tabs, the full drug-name list and a
 * bookmarks list, and both are narrowed by a search field. Picking a name goes through
 * showDrugInfo, which loads that drug's bundled HTML page into the WebView, marks the row in the
 * active tab's list and refreshes the toolbar's bookmark star through onPrepareOptionsMenu. The
 * selectedListItem array, indexed by activeTab, and the per-list checked name and index fields are
 * shared by the click listeners, the search watcher and the restore logic to keep the same row
 * highlighted while filters change. When the drug filter matches nothing, a ViewFlipper switches
 * to a not-found view whose button runs a background edit-distance search over every drug name and
 * posts the matches back through a Handler. Tab, selections, list scroll positions, drawer state
 * and the edit-distance results are saved and restored across recreation.
 */
package com.peldarex.pharm.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.peldarex.pharm.AppClass;
import com.peldarex.pharm.Bookmarks;
import com.peldarex.pharm.Drugs.DrugNames;
import com.peldarex.pharm.Drugs.DrugProxy;
import com.peldarex.pharm.Menu.CustomMenu;
import com.peldarex.pharm.Menu.CustomMenuItem;
import com.peldarex.pharm.R;
import com.peldarex.pharm.WebClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CustomMenu's listener so MenuItemSelectedEvent receives picks from the popup menu
 * built in initMenu.
 */
public class MainActivity extends AppCompatActivity implements CustomMenu.OnMenuItemSelectedListener {

    static { // векторные рисунки из ресурсов
        // A static block runs once when the class loads, so AppCompat can inflate vector drawables
        // from resources before any layout of this activity is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; only their string
     * values matter, and each must differ from the others.
     */
    private static final String IS_OPENED = "IS_OPENED";
    private static final String TAB_ACTIVE = "TAB_ACTIVE";
    private static final String DRUG_SELECTED = "DRUG_SELECTED";
    private static final String DRUG_TAB_SELECTED = "DRUG_TAB_SELECTED";
    private static final String FAVORITE_TAB_SELECTED = "FAVORITE_TAB SELECTED";
    private static final String DRUG_LIST_STATE = "DRUG_LIST_STATE";
    private static final String FAVORITE_LIST_STATE = "FAVORITE_LIST_STATE";
    private static final String POSSIBLE_LIST_STATE = "POSSIBLE_STATE_STATE";
    private static final String POSSIBLE_LIST_ITEMS = "POSSIBLE_LIST_ITEMS";
    private static final String POSSIBLE_LIST_SELECTED = "POSSIBLE_LIST_SELECTED";
    private static final int MENU_LEFT_WIDTH = 300;

    /**
     * File names resolved under AppClass.filePath by showArticle: HTML_START is shown at launch
     * and HTML_ABOUT from popup menu id 2.
     */
    protected static String HTML_START = "hello.html";
    protected static String HTML_ABOUT = "about.html";

    protected CustomMenu mMenu;
    protected DrugListAdapter adapter = null;
    protected BookmarksAdapter favoriteAdapter = null;
    private Bookmarks bookmarksObj = null;
    private Toast mToast;
    private EditText mFilterText;
    private DrawerLayout mMenuDrawer;
    /**
     * Name and index of the page now shown; the bookmark action adds or removes drugName, and
     * showArticle sets them to "" and -1.
     */
    private String drugName;
    private int drugIndex;
    private boolean showStar;
    /**
     * Captured in onCreateOptionsMenu and null before that, which is why updateBookmarkOption
     * checks it first.
     */
    private Menu menu;
    private Toolbar mToolbar;
    private TabHost tabHost = null;

    private ListView drugList;
    private ListView favoriteList;

    /**
     * True while the ViewFlipper shows its not-found child instead of the drug list; it is toggled
     * together with each showNext so the two stay in step.
     */
    private boolean isEmptyList = false;
    /**
     * True while the "show possible" button is visible; once false, an edit-distance result list
     * may exist and onSaveInstanceState saves it.
     */
    private boolean isShowPossibleShowed = true;
    private boolean isNotFoundTextChanged = true;
    private boolean isNotFoundTextShowed = true;
    /**
     * Set when the delayed search thread is scheduled and cleared when the progress dialog is
     * dismissed, so a new search waits for the previous one to finish.
     */
    private boolean timerStarted = false;

    /**
     * Last checked row index and name for each list, written by showDrugInfo; the search watcher
     * uses them to uncheck a row that now holds another name and to recheck the name at its new
     * filtered position. An index of -1 means the name is not in the list's current content.
     */
    private int drugListCheckedIndex;
    private int favoriteListCheckedIndex;
    private int possibleListCheckedIndex;

    private String drugListChecked;
    private String favoriteListChecked;
    private String possibleListChecked;

    private ListView possibleList;
    private ArrayAdapter<String> possibleAdapter;
    private Handler responseHandler;

    private Thread thread;
    private Button showPossibleButton;
    private ProgressDialog pd;

    /**
     * Slot 0 holds the drug tab's last pick (including picks from the edit-distance list) and slot
     * 1 the bookmarks tab's; a slot stays null until something is picked there.
     */
    private SelectedItem[] selectedListItem = new SelectedItem[]{null , null};

    /**
     * showDrugInfo reads this to decide which list gets its row checked.
     */
    private int activeTab = 0; // 0 for drugs tab, 1 for bookmark tab
    /**
     * Once set by a pick from the edit-distance list, showDrugInfo also marks that list whenever
     * it is non-empty.
     */
    private boolean isClickedPossible;

    /**
     * The position indexes the adapter's current, possibly filtered, content, so the name comes
     * from the adapter rather than from DrugNames.drugs.
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String drugName = MainActivity.this.getAdapter().getItem(position);
            showDrugInfo(drugName);
            selectedListItem[0] = new SelectedItem(position, view, drugName);
        }
    };

    private AdapterView.OnItemClickListener clickBookmarkListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns the adapter's cursor moved to that row; column 0 holds the drug
            // name, the same column getFavoriteListCheckedIndex reads.
            String drugName = ((SQLiteCursor) MainActivity.this.getBookmarksAdapter().getItem(position)).getString(0);
            showDrugInfo(drugName);
            selectedListItem[1] =  new SelectedItem(position, view, drugName);
        }
    };

    private AdapterView.OnItemClickListener possibleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String drugName = possibleAdapter.getItem(position);
            // The edit-distance list belongs to the drug tab, so activeTab is forced to 0, and
            // isClickedPossible is set before showDrugInfo so its drug-tab branch also marks
            // possibleList.
            activeTab = 0;

            isClickedPossible = true;
            selectedListItem[0] = new SelectedItem(position, view, drugName);
            showDrugInfo(drugName);
            possibleList.setItemChecked(position, true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(R.style.AppBaseTheme);
        setContentView(R.layout.main);

        mMenuDrawer = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle links the toolbar's home button to the drawer; it is registered as a drawer
        // listener below and synced in onPostCreate.
        mDrawerToggle = new ActionBarDrawerToggle(this, mMenuDrawer, R.string.drawer_open, R.string.drawer_close) {
           @Override
            public void onDrawerClosed(View view) {
               super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Determine Screen pixel density, this determines how to show content on different resolution density
        float density = getResources().getDisplayMetrics().density;

        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();
        tabHost.addTab(
                tabHost.newTabSpec("drugs").setIndicator(getString(R.string.drugsTab)).setContent(R.id.DrugsContainer));
        tabHost.addTab(tabHost.newTabSpec("favorite").setIndicator(getString(R.string.favoriteTab)).setContent(R.id.favorite));

        // задаем не выбранные табы
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View v = tabHost.getTabWidget().getChildAt(i);
            v.getLayoutParams().height = (int) (40 * density); // yes its height not a width
            v.setBackgroundColor(ContextCompat.getColor(this , R.color.tab_unselected));
        }

        // On each switch, every tab is repainted as unselected and then the current one as
        // selected, activeTab is updated, the tab's last pick is shown again and the drawer is
        // opened so the list is visible.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.tab_unselected));
                    ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.tab_unselected_text_color));
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_selected));
                ( (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.tab_selected_text_color));

                activeTab = tabId == "favorite" ? 1 : 0;

                // при переключении таба показать последний выбранный в нем елемент
                if (selectedListItem[activeTab] != null) {
                    showDrugInfo(selectedListItem[activeTab].drugName);
                }

                // The listener also fires from popup menu id 1, so picking bookmarks from that
                // menu lands on an open drawer showing the list.
                mMenuDrawer.openDrawer(Gravity.START);
            }
        });

        // Both calls fire the listener, which sets the tab colours; selectedListItem is still all
        // null here, so the listener only repaints and opens the drawer and never reaches
        // showDrugInfo, which needs the lists created below.
        tabHost.setCurrentTab(1); // для инициализации favorite tab
        tabHost.setCurrentTab(0);

        // initPossibleList must run before any showDrugInfo call because showDrugInfo reads
        // possibleAdapter, and initEmptyViewHandlers sets showPossibleButton, which
        // onRestoreInstanceState uses later.
        initActionBar();
        initMenu();
        initDrugList();
        initFavoriteList();
        initContent();
        initPossibleList();
        initEmptyViewHandlers();
        initAdmob();

        // открываем меню
        mMenuDrawer.openDrawer(Gravity.START);
        mMenuDrawer.addDrawerListener(mDrawerToggle);

        // One Toast is reused so onOptionsItemSelected can cancel the previous message and replace
        // its text.
        mToast = Toast.makeText(MainActivity.this, "", Toast.LENGTH_LONG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_OPENED, mMenuDrawer.isDrawerOpen(Gravity.START));

        outState.putInt(TAB_ACTIVE, tabHost.getCurrentTab());

        // сохраняем последний показанное лекарство
        if(selectedListItem[tabHost.getCurrentTab()] != null) // если не пуст в active табе
            outState.putString(DRUG_SELECTED, selectedListItem[tabHost.getCurrentTab()].drugName);

        // сохраняем последний выбранное лекарство в каждом табе
        if(selectedListItem[0] != null)
            outState.putString(DRUG_TAB_SELECTED, selectedListItem[0].drugName);

        if(selectedListItem[1] != null)
            outState.putString(FAVORITE_TAB_SELECTED, selectedListItem[1].drugName);

        // сохраняем позицию списка
        outState.putParcelable(DRUG_LIST_STATE, drugList.onSaveInstanceState());
        outState.putParcelable(FAVORITE_LIST_STATE, favoriteList.onSaveInstanceState());

        // сохраняем список попыток
        if (!isShowPossibleShowed) {
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < possibleList.getAdapter().getCount(); i++) {
                items.add((String) possibleList.getAdapter().getItem(i));
            }
            outState.putString(POSSIBLE_LIST_SELECTED, possibleListChecked);
            outState.putStringArrayList(POSSIBLE_LIST_ITEMS, items);
            outState.putParcelable(POSSIBLE_LIST_STATE, possibleList.onSaveInstanceState());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int activeTab = savedInstanceState.getInt(TAB_ACTIVE);
        // The local activeTab shadows the field; the field, which showDrugInfo reads, is set only
        // by the tab listener.
        tabHost.setCurrentTab(activeTab);

        String drugListSelectedItem = savedInstanceState.getString(DRUG_TAB_SELECTED);
        if(drugListSelectedItem != null) {
            int index = getDrugListSelectedIndex(drugListSelectedItem);
            // The view is null because the old row view does not survive recreation; the index is
            // -1 if the name is absent from the adapter.
            selectedListItem[0] = new SelectedItem(index, null, drugListSelectedItem);
        }

        String favoriteListSelectedItem = savedInstanceState.getString(FAVORITE_TAB_SELECTED);
        if(favoriteListSelectedItem != null) {
            int index = getFavoriteListCheckedIndex(favoriteListSelectedItem);
            selectedListItem[1] = new SelectedItem(index, null, favoriteListSelectedItem);
        }

        String drugSelected = savedInstanceState.getString(DRUG_SELECTED);
        if(drugSelected != null) {
            // если есть показанное лекарство то показываем в active табе лекарство
            if (activeTab == 0)
                showDrugInfo(drugSelected);
            else if (activeTab == 1)
                showDrugInfo(favoriteListSelectedItem);

            // Rebuilds the options menu so the star matches the restored drug.
            invalidateOptionsMenu();
        }


       // востонавливае состояние списка(позиция скрола и т.д.) лекарств и избранного
        drugList.onRestoreInstanceState(savedInstanceState.getParcelable(DRUG_LIST_STATE));
        favoriteList.onRestoreInstanceState(savedInstanceState.getParcelable(FAVORITE_LIST_STATE));


        // востонавливае state списка возможных попыток ввод
        ArrayList<String> possibleItems = savedInstanceState.getStringArrayList(POSSIBLE_LIST_ITEMS);
        if(possibleItems != null) {

            for (String item : possibleItems)
                possibleAdapter.add(item);
            possibleAdapter.notifyDataSetChanged();

            String possibleSelected = savedInstanceState.getString(POSSIBLE_LIST_SELECTED);
            if(possibleSelected != null) {
                int index = getPossibleListSelectedIndex(possibleSelected);

                // Repeats what a fresh pick from the edit-distance list sets: button gone, flag
                // cleared, pick stored in slot 0 and drug shown.
                isClickedPossible = true;
                showPossibleButton.setVisibility(View.GONE);
                isShowPossibleShowed = false;
                selectedListItem[0] = new SelectedItem(index, null, possibleSelected);
                showDrugInfo(possibleSelected);
            }


            possibleList.onRestoreInstanceState(savedInstanceState.getParcelable(POSSIBLE_LIST_STATE)); // восстанавливаем состояние после добавление
        }

        // восстанавливаем состояния меню
        if(savedInstanceState.getBoolean(IS_OPENED)) {
            mMenuDrawer.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    /**
     * Wires the button in the not-found view that starts an edit-distance search of every drug
     * name against the current search text.
     */
    protected void initEmptyViewHandlers() {
        // список возможных попыток ввода
        showPossibleButton = (Button) findViewById(R.id.showPossible);
        showPossibleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button b = (Button) findViewById(R.id.showPossible);
                // Setting INVISIBLE together with a zero height stops the button from taking up
                // space above the result list.
                b.setVisibility(View.INVISIBLE);
                b.setHeight(0);
                isShowPossibleShowed = false;

                // The dialog check stops a second search from being started while one is still
                // showing progress.
                if(pd == null || !pd.isShowing()) {
                    pd = ProgressDialog.show(MainActivity.this, "", getBaseContext().getString(R.string.loadingSimilar), true);
                    final ArrayList<String> possible = new ArrayList<>();

                    thread = new Thread(new Runnable(){
                        public void run() {
                            String str = ((EditText) findViewById(R.id.search)).getText().toString().toLowerCase();
                            // The allowed distance grows by one edit per five typed characters: 5
                            // characters allow 1 edit, 6 allow ceil(1.2)=2, and an empty text
                            // allows 0.
                            double maxDistance = Math.ceil(str.length()/5.0);

                            for (int i = 0; i < DrugNames.drugs.size(); i++) {
                                String str2 = DrugNames.drugs.get(i).toLowerCase();
                                // Each name is cut to the typed length so a partial entry is
                                // compared with the start of the name: "parcet" against
                                // "paracetamol" compares with "parace", distance 2, which is
                                // within the 2 allowed. When either string is empty the name is
                                // left whole.
                                int t = (str2.length() > str.length()) ? str.length() : str2.length();
                                if(t > 0)
                                    str2 = str2.substring(0, t);
                                if (levenshtein(str, str2) <= maxDistance) {
                                    possible.add(DrugNames.drugs.get(i));
                                }
                            }

                            // The worker only signals; the Handler, created on the main thread,
                            // touches the views. It is assigned right after scheduling, well
                            // before the one-second delay ends.
                            responseHandler.sendEmptyMessage(0);
                        }
                    });

                    if(!timerStarted) {
                        (new Timer()).schedule(new TimerTask() {

                            @Override
                            public void run() {
                                thread.start();
                            }
                        }, 1000);

                        timerStarted = true;
                    }

                    // All matches are added at once when the message arrives, then the not-found
                    // text and the progress dialog are updated.
                    responseHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            try {
                                for (String s : possible)
                                    possibleAdapter.add(s);
                                possibleAdapter.notifyDataSetChanged();

                                TextView tv = (TextView) findViewById(R.id.notFound);

                                // если похожие найдены, скрываем текст "не найдено"
                                if (!possible.isEmpty()) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setHeight(0);
                                    isNotFoundTextShowed = false;
                                } else {
                                    isNotFoundTextChanged = false;
                                }

                                // Clearing timerStarted on dismissal is what allows the next
                                // search to schedule its thread.
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                    timerStarted = false;
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                }
            }
        });
    }

    /**
     * Starts empty; the search Handler or onRestoreInstanceState fills it and reInitPossibleTab
     * clears it.
     */
    protected void initPossibleList() {
        possibleAdapter = new ArrayAdapter<>(this, R.layout.possible_list_item);

        possibleList = (ListView) findViewById(R.id.possibleDrugs);
        possibleList.setAdapter(possibleAdapter);
        possibleList.setClickable(true);
        possibleList.setOnItemClickListener(possibleClickListener);
    }

    /**
     * Called on every change of the search text, so edit-distance results from the old text are
     * dropped and the button and not-found text come back for the new text.
     */
    protected void reInitPossibleTab() {
        possibleAdapter.clear();
        possibleAdapter.notifyDataSetChanged();

        Button b = (Button) findViewById(R.id.showPossible);
        b.setVisibility(View.VISIBLE);
        // Lifts the height cap left by setHeight(0) in the click handler, as is done for the text
        // below.
        b.setMaxHeight(Integer.MAX_VALUE);
        isShowPossibleShowed = true;

        TextView tv = (TextView) findViewById(R.id.notFound);
        tv.setText(R.string.notFound);
        // setHeight(0) on the last search capped the height at 0; setMaxHeight below lifts it.
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setMaxHeight(Integer.MAX_VALUE);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the toolbar the action bar with a home button for the drawer toggle, and attaches the
     * watcher that drives both list filters.
     */
    protected void initActionBar() {
        setTheme(R.style.AppBaseTheme);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mFilterText = (EditText) findViewById(R.id.search);
        mFilterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Opens the drawer as soon as typing starts so the filtered lists are visible.
                mMenuDrawer.openDrawer(Gravity.START);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change resets the edit-distance view, filters the bookmarks and fixes their
                // checked row, then filters the drug list, whose checked row and flipper are fixed
                // in the filter callback.
                reInitPossibleTab();

                getBookmarksAdapter().getFilter().filter(s);
                getBookmarksAdapter().notifyDataSetChanged();

                // для восстановления состояния списка закладок
                if(selectedListItem[1] != null && getBookmarksAdapter().getCount()-1 >= favoriteListCheckedIndex && favoriteListCheckedIndex != -1
                        && !((Cursor) getBookmarksAdapter().getItem(favoriteListCheckedIndex)).getString(0).equals(selectedListItem[1].drugName)) {
                    favoriteList.setItemChecked(favoriteListCheckedIndex, false);
                }
                // The name is then checked again at its position in the newly filtered list, if it
                // is there.
                int index = getFavoriteListCheckedIndex(favoriteListChecked);
                if(selectedListItem[1] != null && index != -1) {
                    favoriteList.setItemChecked(index, true);
                }

                // для возвращения на последний елемент в табе избранного
                if(mFilterText.getText().toString().trim().equals("") && selectedListItem[1] != null)
                    favoriteList.setItemChecked(getFavoriteListCheckedIndex(selectedListItem[1].drugName) , true);


                // The drug filter runs asynchronously; the callback gets the number of matching
                // names, and all list fixes for this tab happen there.
                getAdapter().getFilter().filter(s, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        MainActivity.this.getAdapter().notifyDataSetChanged();

                        // для восстановления состояния списка лекарств
                        if(selectedListItem[0] != null && getAdapter().getCount()-1 >= drugListCheckedIndex && drugListCheckedIndex != -1
                            && !getAdapter().getItem(drugListCheckedIndex).equals(selectedListItem[0].drugName)) {
                            drugList.setItemChecked(drugListCheckedIndex, false);
                        }
                        int index = getDrugListSelectedIndex(drugListChecked);
                        if(selectedListItem[0] != null && index != -1) {
                            drugList.setItemChecked(index, true);
                        }

                        // для переключение состояния фильтра
                        if((!isEmptyList && count == 0) || (isEmptyList && count > 0)) {
                            isEmptyList = !isEmptyList;
                            ViewFlipper vf = (ViewFlipper) findViewById(R.id.DrugsContainer);
                            vf.showNext();
                            vf.getCurrentView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.possibilities_list_background));
                        }

                        // для возвращения из избранного на последний елемент в табе "Справочник"
                        if(mFilterText.getText().toString().trim().equals("") && selectedListItem[0] != null) {
                             drugList.setItemChecked(getDrugListSelectedIndex(selectedListItem[0].drugName), true);
                        }

                    }
                });

            }
        });
    }

    /**
     * Created lazily over DrugNames.drugs so the list, the click listener and the search watcher
     * all share one adapter.
     */
    DrugListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DrugListAdapter(this, R.layout.list_item, DrugNames.drugs);
        }

        return adapter;
    }

    // инициализируем боковое меню
    protected void initMenu() {
        // Two popup items whose ids, 1 and 2, are handled in MenuItemSelectedEvent.
        mMenu = new CustomMenu(this, this, getLayoutInflater());
        ArrayList<CustomMenuItem> menuItems = new ArrayList<>();

        CustomMenuItem cmi = new CustomMenuItem();
        cmi.setCaption(getString(R.string.bookmarks));
        cmi.setId(1);
        menuItems.add(cmi);

        cmi = new CustomMenuItem();
        cmi.setCaption(getString(R.string.about_item));
        cmi.setId(2);
        menuItems.add(cmi);

        try {
            mMenu.setMenuItems(menuItems);
        } catch (Exception e) {
        }
    }

    protected void initContent() {
        showArticle(HTML_START, getString(R.string.app_name));
    }

    /**
     * Created lazily; bookmarksObj is kept so the FilterQueryProvider can query bookmarks again
     * with the search text, and the fields from getFields are bound to the text1 view of each row.
     */
    BookmarksAdapter getBookmarksAdapter() {
        if(favoriteAdapter == null) {
            bookmarksObj = new Bookmarks(this);
            favoriteAdapter = new BookmarksAdapter(
                    this,
                    R.layout.list_item,
                    bookmarksObj.getBookmarks(null),
                    bookmarksObj.getFields(),
                    new int[] {R.id.text1}
            );
            favoriteAdapter.setFilterQueryProvider(new FilterQueryProvider() {

                @Override
                public Cursor runQuery(CharSequence constraint) {

                    return bookmarksObj.getBookmarks(constraint);
                }

            });
        }

        return favoriteAdapter;
    }

    protected void initDrugList() {
        drugList = (ListView) findViewById(R.id.drugs);
        drugList.setAdapter(getAdapter());
        drugList.setClickable(true);
        drugList.setOnItemClickListener(clickListener);
        // Hides the keyboard as soon as the user starts scrolling or flinging, not when scrolling
        // stops.
        drugList.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    protected void initFavoriteList() {
        favoriteList = (ListView) findViewById(R.id.favorite);
        favoriteList.setAdapter(getBookmarksAdapter());
        favoriteList.setClickable(true);
        favoriteList.setOnItemClickListener(clickBookmarkListener);
        favoriteList.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    /**
     * Initialises the ads library and requests an ad for the banner view in the layout.
     */
    protected void initAdmob() {
        // Инициализация mAdmod и запрос Adview
        MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Drug pages are grouped 100 to a folder and numbered from 1: index 0 loads drugs/1/1.html and
     * index 257 loads drugs/3/58.html.
     */
    protected void showDrugInfo(String drugName) {
        this.drugName = drugName;
        drugIndex = DrugProxy.getIndexByName(drugName);
        setTitle(drugName);

        WebView wview = (WebView) findViewById(R.id.webviewer);
        if (AppClass.spinnerEnabled) {
            wview.setWebViewClient(new WebClient(this));
        }
        wview.loadUrl(AppClass.filePath + "drugs/" + (drugIndex / 100 + 1) + "/" + ((drugIndex % 100) + 1) + ".html");
        // The bookmark star stays in the toolbar while a drug is shown; showArticle hides it.
        showStar = true;

        // Only the active tab's list is marked; a pick from the edit-distance list also marks that
        // list, and the drug list's remembered index is overwritten with its position there.
        if (activeTab == 0) {
            drugListChecked = drugName;
            drugListCheckedIndex = getDrugListSelectedIndex(drugName);
            drugList.setItemChecked(drugListCheckedIndex , true);

            if(isClickedPossible && !possibleAdapter.isEmpty()) {
                possibleListChecked = drugName;
                possibleListCheckedIndex = getPossibleListSelectedIndex(drugName);

                drugListChecked = drugName;
                drugListCheckedIndex = possibleListCheckedIndex;
                possibleList.setItemChecked(possibleListCheckedIndex, true);
            }
        } else {
            favoriteListChecked = drugName;
            favoriteListCheckedIndex = getFavoriteListCheckedIndex(drugName);
            favoriteList.setItemChecked(favoriteListCheckedIndex, true);
        }

        // необходимо для доступности значка избранного в actionbar
        invalidateOptionsMenu();

        // Closing the drawer and keyboard uncovers the page just loaded.
        hideKeyboard();
        mMenuDrawer.closeDrawer(Gravity.START);
    }

    /**
     * Copies the adapter's current, possibly filtered, items and returns the first index of the
     * name, or -1 if it is absent; each call walks the whole list.
     */
    private int getDrugListSelectedIndex(String drugName) {
        List<String> elems = new ArrayList<>();
        for(int i = 0;i<getAdapter().getCount();i++) {
            elems.add(getAdapter().getItem(i));
        }

        return elems.indexOf(drugName);
    }

    /**
     * Same lookup over the edit-distance list, returning -1 at once when it is empty.
     */
    private int getPossibleListSelectedIndex(String drugName) {
        List<String> elems = new ArrayList<>();
        if(possibleList.getAdapter().getCount() == 0)
            return -1;

        for(int i = 0;i<possibleList.getAdapter().getCount();i++) {
            elems.add(((String)possibleList.getAdapter().getItem(i)));
        }

        return elems.indexOf(drugName);
    }

    /**
     * getItem moves the adapter's cursor to each row in turn so column 0 can be read as the drug
     * name.
     */
    private int getFavoriteListCheckedIndex(String drugName) {
        List<String> elems = new ArrayList<>();
        for(int i = 0; i<getBookmarksAdapter().getCount();i++) {
            elems.add(((Cursor) getBookmarksAdapter().getItem(i)).getString(0));
        }

        return elems.indexOf(drugName);
    }

    /**
     * Back first clears a non-empty or focused search field and restores both lists' checked rows;
     * otherwise it sends the task to the background when the drawer is open, or opens the drawer.
     */
    @Override
    public void onBackPressed() {
        if(mFilterText.getText().length() > 0 || mFilterText.hasFocus()) {
            mFilterText.clearFocus();
            mFilterText.setText(""); // автоматически сбрасываем список но надо для первого не через filter устанавливать состояние елемента списка
            if(selectedListItem[0] != null)
                drugList.setItemChecked(getDrugListSelectedIndex(selectedListItem[0].drugName) , true); // для отображение состояния(текущий выделенный елемент) списка лекарств при сбросе фильтра

            if(selectedListItem[1] != null)
                favoriteList.setItemChecked(getFavoriteListCheckedIndex(selectedListItem[1].drugName) , true); // для отображение состояния(текущий выделенный елемент) списка избранного при сбросе фильтра
        } else {
            if (mMenuDrawer.isDrawerOpen(Gravity.START)) {
                // Moves the whole task behind other apps instead of finishing the activity, so
                // this screen keeps its state.
                moveTaskToBack(true);
            } else {
                mMenuDrawer.openDrawer(Gravity.START);
            }
        }
    }

    /**
     * Loads a bundled HTML page named by file under AppClass.filePath, with the given toolbar
     * title.
     */
    protected void showArticle(String fileName, String title) {
        // An article is not a drug. The empty name and index -1 keep the bookmark action from
        // referring to the last drug, and the star is hidden until a drug is shown again.
        drugName = "";
        drugIndex = -1;
        showStar = false;
        setTitle(title);

        WebView wview = (WebView) findViewById(R.id.webviewer);
        if (AppClass.spinnerEnabled) {
            wview.setWebViewClient(new WebClient(this));
        }
        wview.loadUrl(AppClass.filePath + fileName);

        // With showStar now false this hides the bookmark item.
        updateBookmarkOption(title);

    }

    /**
     * Item 0 is the bookmark action, the first item added in onCreateOptionsMenu; the star is
     * filled when the given title is already bookmarked.
     */
    protected void updateBookmarkOption(String title) {
        if (menu != null) {
            if (showStar) {
                Bookmarks bookmarks = new Bookmarks(this);
                MenuItemCompat.setShowAsAction(menu.getItem(0).setVisible(true)
                        .setIcon(bookmarks.haveBookmark(title) ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp),
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.getItem(0).setVisible(false);
            }
        }
    }

    /**
     * The hardware menu key toggles the drawer on key down, and both down and up are consumed so
     * the options menu does not open.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mMenuDrawer.isDrawerOpen(Gravity.START)) {
                    mMenuDrawer.closeDrawer(Gravity.START);
                } else {
                    mMenuDrawer.openDrawer(Gravity.START);
                }
            }
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    /**
     * Shows or hides the popup menu, anchored to the drug list view.
     */
    private void toggleMenu() {
        if (mMenu.isShowing()) {
            mMenu.hide();
        } else {
            mMenu.show(findViewById(R.id.drugs));
        }
    }

    @Override
    public void MenuItemSelectedEvent(CustomMenuItem selection) {
        switch (selection.getId()) {
            case 1:
                tabHost.setCurrentTabByTag("favorite");
                break;
            case 2:
                showArticle(HTML_ABOUT, getString(R.string.about_title));
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            if (showStar) {
                Bookmarks bookmarks = new Bookmarks(this);
                MenuItemCompat.setShowAsAction(menu.getItem(0).setVisible(true)
                        .setIcon(
                                bookmarks.haveBookmark(this.drugName)
                                        ? R.drawable.ic_favorite_white_24dp
                                        : R.drawable.ic_favorite_border_white_24dp),
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.getItem(0).setVisible(false);
            }

            return true;
        }

        return false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added first with order 0 so menu.getItem(0) elsewhere always finds it; it stays hidden
        // until a drug is shown.
        menu.add(0, R.id.bookmarkItem, 0,getString(R.string.bookmark_string)).setVisible(false);
        menu.add(0, R.id.customMenuItem, 1, getString(R.string.menu_item));
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancels any earlier toast so repeated taps do not queue messages.
        mToast.cancel();

        // The toggle consumes the home button and opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.bookmarkItem:
                Bookmarks bookmarks = new Bookmarks(this);
                // Toggles the bookmark for the drug now shown, updating the icon directly rather
                // than waiting for onPrepareOptionsMenu.
                Boolean haveBookmark = bookmarks.haveBookmark(this.drugName);

                if (haveBookmark) {
                    bookmarks.delBookmark(this.drugName);
                    mToast.setText(R.string.bookmark_deleted);
                    mToast.show();
                    menu.getItem(0).setIcon(R.drawable.ic_favorite_border_white_24dp);
                } else {
                    bookmarks.addBookmark(this.drugName, this.drugIndex);
                    mToast.setText(R.string.bookmark_added);
                    mToast.show();
                    menu.getItem(0).setIcon(R.drawable.ic_favorite_white_24dp);
                }

                // The adapter gets a fresh cursor queried with an empty filter so the bookmarks
                // list shows the change; changeCursor also closes the old cursor.
                getBookmarksAdapter().changeCursor(bookmarks.getBookmarks(""));
                getBookmarksAdapter().notifyDataSetChanged();

                break;
            case R.id.customMenuItem:
                toggleMenu();
                break;
        }

        // Returns false even for handled items.
        return false;
    }

    /**
     * Both adapters only delegate getView to the framework, so rows come from the given layout
     * unchanged.
     */
    private class DrugListAdapter extends ArrayAdapter<String> {
        public DrugListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

    private class BookmarksAdapter extends SimpleCursorAdapter {
        public BookmarksAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

    // data структура для хранения нажатого елемента
    private class SelectedItem {
        public int position;
        public View view;
        public String drugName;

        public SelectedItem(int position, View view, String drugName) {
            this.position = position;
            this.view = view;
            this.drugName = drugName;
        }
    }

    // расстояние редактирования
    private int levenshtein(String S1, String S2) {
        int m = S1.length();
        int n = S2.length();

        int[] D1,
                D2 = new int[n + 1];

        for (int i = 0; i <= n; i++) {
            D2[i] = i;
        }

        for (int i = 1; i <= m; i++) {
            D1 = D2;
            D2 = new int[n + 1];
            for (int j = 0; j <= n; j++) {
                if (j == 0) {
                    D2[j] = i;
                } else {
                    int cost = (S1.charAt(i - 1) != S2.charAt(j - 1)) ? 1 : 0;
                    if (D2[j - 1] < D1[j] && D2[j - 1] < D1[j - 1] + cost)
                        D2[j] = D2[j - 1] + 1;
                    else if (D1[j] < D1[j - 1] + cost)
                        D2[j] = D1[j] + 1;
                    else
                        D2[j] = D1[j - 1] + cost;
                }
            }
        }
        return D2[n];
    }

    /**
     * Uses the search field's window token, which works whichever view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFilterText.getWindowToken(), 0);
    }

}
