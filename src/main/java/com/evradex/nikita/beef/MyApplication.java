/*
 * Holds app-wide state for one Android process: a single Application subclass whose fields carry
 * user profile data, order totals, cached publication lists, adapters, UI handles and navigation
 * flags, all read and written through plain getters and setters. It also sends analytics events
 * through a lazily created CleverTap instance. Each send method builds a property map, stamps it
 * with Unix time in seconds unless a nonzero time is passed, and pushes it under a fixed event
 * name. Lunch events recurse into their meals, so one lunch yields one lunch event plus one dish
 * event per meal. Page-view events chain through the stored previous page.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.SimpleAdapter;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android creates one Application object per process, so every field here lives as long as the
 * process and is shared by all code that reaches this instance.
 */
public class MyApplication extends Application {
    /**
     * Name of the shared-preferences file that getIp reads; MODE_PRIVATE keeps the file to this
     * app.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    private String someVariable;
    private JSONObject jsonObject;
    private WeakReference<Activity> activityWeakReference;
    ArrayList<String> list1;
    boolean isBarChosen = false;
    boolean isDeliveryEnabled = false;
    boolean isLunchEnabled = false;
    boolean isMenuEnabled = false;
    /**
     * Starts true, while every other flag in this group starts false.
     */
    private boolean isQRDone = true;
    private boolean isHistoryCalled = false;
    private boolean isDatePicked = false;
    private boolean isButtonClicked = false;

    public boolean isQRDone() {
        return isQRDone;
    }
    public void setQRDone(boolean QRDone) {
        isQRDone = QRDone;
    }
    public boolean isHistoryCalled() {
        return isHistoryCalled;
    }
    public void setHistoryCalled(boolean historyCalled) {
        isHistoryCalled = historyCalled;
    }
    public boolean isDatePicked() {
        return isDatePicked;
    }
    public void setDatePicked(boolean datePicked) {
        isDatePicked = datePicked;
    }
    public boolean isButtonClicked() {
        return isButtonClicked;
    }
    public void setButtonClicked(boolean buttonClicked) {
        isButtonClicked = buttonClicked;
    }
    /**
     * Starts null and is filled by the first getCleverTap call; setClevertapDefaultInstance can
     * replace it directly, and getCleverTap then returns that value.
     */
    CleverTapAPI clevertapDefaultInstance = null;
    // Feature switches are fixed; the stored flags are not consulted
    public boolean isDeliveryEnabled() {
        return true;
    }
    public boolean isLunchEnabled() {
        return false;
    }
    public boolean isMenuEnabled() {
        return true;
    }
    public void setBarChosen(boolean barChosen) {
        isBarChosen = barChosen;
    }
    public void setDeliveryEnabled(boolean deliveryEnabled) {
        isDeliveryEnabled = deliveryEnabled;
    }
    public void setLunchEnabled(boolean lunchEnabled) {
        isLunchEnabled = lunchEnabled;
    }
    public void setMenuEnabled(boolean menuEnabled) {
        isMenuEnabled = menuEnabled;
    }
    public boolean isBarChosen() {
        return isBarChosen;
    }

    Special special;

    public Special getSpecial() {
        return special;
    }

    public void setSpecial(Special special) {
        this.special = special;
    }

    @Override
    public void onCreate() {
        // Registers CleverTap's activity lifecycle callbacks on this Application before the
        // superclass onCreate runs.
        ActivityLifecycleCallback.register(this);
        super.onCreate();
    }
    Uri PictureUrl;
    private int intVar;

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    /**
     * Starts at 0 until setMin stores another value.
     */
    double min = 0;

    public String getAddr_l() {
        return addr_l;
    }

    public String getEmail_l() {
        return email_l;
    }

    public String getName_l() {
        return name_l;
    }

    public String getPhone_l() {
        return phone_l;
    }

    public void setAddr_l(String addr_l) {
        this.addr_l = addr_l;
    }

    public void setEmail_l(String email_l) {
        this.email_l = email_l;
    }

    public void setName_l(String name_l) {
        this.name_l = name_l;
    }

    public void setPhone_l(String phone_l) {
        this.phone_l = phone_l;
    }

    /**
     * All four start as empty strings rather than null, and stay that way until a setter stores
     * something else.
     */
    String email_l = "", name_l = "", phone_l = "", addr_l = "";

    public HashMap<String, String[]> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, String[]> hashMap) {
        this.hashMap = hashMap;
    }

    /**
     * Starts null, so getHashMap returns null until setHashMap is called; the map is stored by
     * reference, so callers share and mutate the same instance.
     */
    HashMap<String, String[]> hashMap;

    ProgressDialog dialog;

    Publication publication;
    public void setPublication(Publication Pub) {
        this.publication = Pub;
    }
    public Publication getPublication() {
        return publication;
    }

    Uri uri;
    public void setUri(Uri uri) { this.uri = uri; }
    public Uri getUri() { return uri; }

    /**
     * Builds a new ProgressDialog bound to the given context on every call and stores it in the
     * dialog field, replacing any earlier reference.
     */
    public ProgressDialog getDialog(Context context) {
        dialog = new ProgressDialog(context);
        return this.dialog;
    }

    /**
     * Returns whatever getDialog(Context) built last, or null if it has never been called.
     */
    public ProgressDialog getDialog() {
        return this.dialog;
    }
    /**
     * Public fields with a default of 0, readable directly or through the getters below.
     */
    public double local, localSumDis;

    public void setLocalSumDis(double localSumDis) {
        this.localSumDis = localSumDis;
    }

    public double getLocalSumDis() {
        return localSumDis;
    }

    public double getTotalWithDiscount() {
        return totalWithDiscount;
    }

    public void setTotalWithDiscount(double totalWithDiscount) {
        this.totalWithDiscount = totalWithDiscount;
    }

    double totalWithDiscount;

    public double getLocal() {
        return local;
    }

    public void setLocal(double local) {
        this.local = local;
    }
    /**
     * Lazy cache: the first call fetches CleverTap's default instance for the application context
     * and stores it. Later calls return the stored instance, so every send method below shares one
     * instance. If the fetch returns null, the next call fetches again.
     */
    public CleverTapAPI getCleverTap(){
        if(this.clevertapDefaultInstance != null){
            return this.clevertapDefaultInstance;
        }
        this.clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(getApplicationContext());
        return this.clevertapDefaultInstance;
    }

    /**
     * Appends each priority id to idsInUse in order, then empties the priority list. Example:
     * idsInUse [a] and priority [b, c] become [a, b, c] and []. No duplicate check is made, so
     * priority [a] turns idsInUse [a] into [a, a].
     */
    public void movePriorityToAll(){
        for(int j = 0; j < getIdsInUsePriority().size(); j++) {
            getIdsInUse().add(getIdsInUsePriority().get(j));
        }
        getIdsInUsePriority().clear();
    }

    public CleverTapAPI getClevertapDefaultInstance() {
        return clevertapDefaultInstance;
    }

    public void setClevertapDefaultInstance(CleverTapAPI clevertapDefaultInstance) {
        this.clevertapDefaultInstance = clevertapDefaultInstance;
    }

    public String getPreviousPage() {
        return previousPage;
    }

    /**
     * Starts as "None", so the first page-view event reports "None" as its previous page.
     */
    String previousPage = "None";

    public void setPreviousPage(String page) {
        this.previousPage = page;
    }

    /**
     * Time is Unix seconds: integer division of milliseconds by 1000 drops the fraction, so
     * 12345678 ms becomes 12345.
     */
    public void sendAppLaunched(){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
        getCleverTap().pushEvent("App Launched", prodViewedAction);
    }
    /**
     * Same shape as sendAppLaunched, under the event name "App Installed".
     */
    public void sendAppInstalled(){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
        getCleverTap().pushEvent("App Installed", prodViewedAction);
    }
    public void sendUserIn(){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
        getCleverTap().pushEvent("User in app", prodViewedAction);
    }
    /**
     * Handles two input shapes. An object with a non-empty "meals" array is a lunch: one lunch
     * event carrying the whole object, then one recursive call per meal. Any other object is a
     * single dish whose seven string fields all become properties. The name parameter carries the
     * enclosing lunch name into dish events and is null for a standalone dish.
     */
    public void sendDishApproved(JSONObject result, long time, String name){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        try
        {
            // optJSONArray returns null when "meals" is absent or not an array, which routes the
            // object to the dish branch.
            JSONArray array = result.optJSONArray("meals");
            if(array != null){
                // A present but empty "meals" array pushes nothing at all, neither a lunch event
                // nor a dish event.
                if(result.getJSONArray("meals").length() > 0){
                    prodViewedAction.put("Lunch Name", result.getString("name"));
                    prodViewedAction.put("Details", result);
                    // A time of 0 means none was supplied, so the current time is used. This time
                    // is then passed to each meal.
                    if(time == 0){
                        time = System.currentTimeMillis() / 1000L;
                    }
                    prodViewedAction.put("Time", time);
                    getCleverTap().pushEvent("Lunch Approved By User", prodViewedAction);

                    // Each meal recurses with the lunch's time and name, so a meal without its own
                    // "meals" array takes the dish branch and gets tagged with the lunch name.
                    for(int i2 = 0; i2 < array.length(); i2++){
                        JSONObject result3 = array.getJSONObject(i2);
                        sendDishApproved(result3, time, result.getString("name"));
                    }
                }
            }
            else{
                prodViewedAction.put("Dish Name", result.getString("name"));
                prodViewedAction.put("Amount", result.getString("amount"));
                prodViewedAction.put("Category", result.getString("category"));
                prodViewedAction.put("Price", result.getString("price"));
                prodViewedAction.put("IsLunch", result.getString("isLunch"));
                prodViewedAction.put("Id", result.getString("id"));
                prodViewedAction.put("IsDiscount", result.getString("isDiscount"));
                if(name != null){
                    prodViewedAction.put("Name of lunch", name);
                }
                // The dish branch always stamps the current time and ignores the time argument.
                prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
                getCleverTap().pushEvent("Dish Approved By User", prodViewedAction);
            }
        } catch (Exception e)
        {
            // A missing key makes getString throw JSONException, which lands here, so the event is
            // not pushed and the trace is printed. Each recursive call has its own catch, so one
            // bad meal does not stop the loop over the others.
            e.printStackTrace();
        }
    }
    /**
     * Sends each element as an approved lunch or dish with time 0 and no lunch name, so every
     * top-level element gets its own current timestamp. Only a failure in getJSONObject stops the
     * loop, because sendDishApproved catches its own errors.
     */
    public void sendDishArrayApproved(JSONArray array){
        try
        {
            for(int i1 = 0; i1 < array.length(); i1++){
                JSONObject result2 = array.getJSONObject(i1);
                sendDishApproved(result2, 0, null);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Same structure and rules as sendDishApproved, but the events are named "Lunch Deleted" and
     * "Dish Deleted". An empty "meals" array again pushes nothing, and dish events take the
     * current time.
     */
    public void sendDishDeleted(JSONObject result, long time, String name){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        try
        {
            JSONArray array = result.optJSONArray("meals");
            if(array != null){
                if(result.getJSONArray("meals").length() > 0){
                    prodViewedAction.put("Lunch Name", result.getString("name"));
                    prodViewedAction.put("Details", result);
                    if(time == 0){
                        time = System.currentTimeMillis() / 1000L;
                    }
                    prodViewedAction.put("Time", time);
                    getCleverTap().pushEvent("Lunch Deleted", prodViewedAction);
                    for(int i2 = 0; i2 < array.length(); i2++){
                        JSONObject result3 = array.getJSONObject(i2);
                        sendDishDeleted(result3, time, result.getString("name"));
                    }
                }
            }
            else{
                prodViewedAction.put("Dish Name", result.getString("name"));
                prodViewedAction.put("Amount", result.getString("amount"));
                prodViewedAction.put("Category", result.getString("category"));
                prodViewedAction.put("Price", result.getString("price"));
                prodViewedAction.put("IsLunch", result.getString("isLunch"));
                prodViewedAction.put("Id", result.getString("id"));
                prodViewedAction.put("IsDiscount", result.getString("isDiscount"));
                if(name != null){
                    prodViewedAction.put("Name of lunch", name);
                }
                prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
                getCleverTap().pushEvent("Dish Deleted", prodViewedAction);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the approved and deleted variants, this one requires "meals". getJSONArray throws
     * before pushEvent when the key is missing, so no lunch event is sent. An empty array still
     * sends the lunch event, just with no dish events.
     */
    public void sendLunchAdded(JSONObject lunch, long time) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        try {
            prodViewedAction.put("Lunch Name", lunch.getString("name"));
            prodViewedAction.put("Details", lunch);
            if(time == 0){
                time = System.currentTimeMillis() / 1000L;
            }
            prodViewedAction.put("Time", time);
            // The array is read before the push, so a missing or non-array "meals" aborts the
            // whole lunch event.
            JSONArray array = lunch.getJSONArray("meals");
            prodViewedAction.put("Time", time);
            getCleverTap().pushEvent("Lunch Added", prodViewedAction);

            for(int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                // Every dish gets the lunch's resolved time and name, so all events from one lunch
                // share one timestamp.
                sendDishAdded(result, time,  lunch.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dish-only counterpart of the lunch methods. All seven keys must be present or getString
     * throws and nothing is pushed; getString also turns numeric values into strings. Unlike the
     * dish branches above, it honours a nonzero time argument.
     */
    public void sendDishAdded(JSONObject result, long time, String name){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        try
        {
            prodViewedAction.put("Dish Name", result.getString("name"));
            prodViewedAction.put("Amount", result.getString("amount"));
            prodViewedAction.put("Category", result.getString("category"));
            prodViewedAction.put("Price", result.getString("price"));
            prodViewedAction.put("IsLunch", result.getString("isLunch"));
            prodViewedAction.put("Id", result.getString("id"));
            prodViewedAction.put("IsDiscount", result.getString("isDiscount"));
            // Called directly with time 0, the dish gets the current time; called from
            // sendLunchAdded, it inherits the lunch's time.
            if(time == 0){
                time = System.currentTimeMillis() / 1000L;
            }
            if(name != null){
                prodViewedAction.put("Name of lunch", name);
            }
            prodViewedAction.put("Time", time);

            getCleverTap().pushEvent("Dish Added", prodViewedAction);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    String urlToLoad;

    public String getUrlToLoad() {
        return urlToLoad;
    }

    public void setUrlToLoad(String urlToLoad) {
        this.urlToLoad = urlToLoad;
    }

    /**
     * Reports the page together with the last page recorded, then records this page. Example:
     * viewing "Menu" and then "Cart" sends Menu/None and then Cart/Menu.
     */
    public void sendPageViewed(String page){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("Page Name", page);
        prodViewedAction.put("Previous Page", getPreviousPage());
        prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
        getCleverTap().pushEvent("Page viewed", prodViewedAction);
        // Updating only after the push is what makes the event carry the page viewed before this
        // one.
        setPreviousPage(page);
    }
    /**
     * Reads the title, id and category fields straight off the publication; a null argument throws
     * NullPointerException before any event is built.
     */
    public void sendEventVieved(Publication publis){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("Title", publis.title);
        prodViewedAction.put("Id", publis.id);
        prodViewedAction.put("Category", publis.category);
        prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
        getCleverTap().pushEvent("Event viewed", prodViewedAction);
    }

    /**
     * Adds the event category to the page-view event and advances previousPage exactly like the
     * single-argument overload, so the two overloads share one chain.
     */
    public void sendPageViewed(String page, String category){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("Page Name", page);
        prodViewedAction.put("Previous Page", getPreviousPage());
        prodViewedAction.put("Category of events", category);
        prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
        getCleverTap().pushEvent("Page viewed", prodViewedAction);
        setPreviousPage(page);
    }
    /**
     * The date string is sent as given, with no parsing or format check.
     */
    public void sendHistoryByDayViewed(String date){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("Date", date);
        prodViewedAction.put("Time", System.currentTimeMillis() / 1000L);
        getCleverTap().pushEvent("History by day viewed", prodViewedAction);
    }

    boolean fromBucket = false;
    public boolean isFromBucket() {
        return fromBucket;
    }

    public void setFromBucket(boolean fromBucket) {
        this.fromBucket = fromBucket;
    }

    /**
     * A weak reference lets the garbage collector reclaim the activity, so callers must check
     * get() for null even when this getter returns a reference.
     */
    private WeakReference<Activity> detailsActivityWeakReference = null;

    public void setDetailsActivityWeakReference(WeakReference<Activity> detailsActivityWeakReference) {
        this.detailsActivityWeakReference = detailsActivityWeakReference;
    }

    public WeakReference<Activity> getDetailsActivityWeakReference() {
        return this.detailsActivityWeakReference;
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    public void setActivityWeakReference(WeakReference<Activity> activityWeakReference) {
        this.activityWeakReference = activityWeakReference;
    }


    public String getMenuSelectedName() {
        return menuSelectedName;
    }

    public void setMenuSelectedName(String menuSelectedName) {
        this.menuSelectedName = menuSelectedName;
    }

    String menuSelectedName = "";

    public boolean isTaskRunning() {
        return taskRunning;
    }

    public void setTaskRunning(boolean running) {
        this.taskRunning = running;
    }

    boolean taskRunning = false;
    public Activity getCurrentActivity(){
        return currentActivity;
    }
    /**
     * Held as a plain reference, unlike the weak references above, and it stays set until
     * setCurrentActivity replaces it.
     */
    Activity currentActivity = null;
    public void setCurrentActivity(Activity activity){
        this.currentActivity = activity;
    }

    public ArrayList<RecyclerViewAdapter> getListOfAdapters() {
        return listOfAdapters;
    }

    public void setListOfAdapters(ArrayList<RecyclerViewAdapter> listOfAdapters) {
        this.listOfAdapters = listOfAdapters;
    }

    /**
     * Starts as an empty list, so getListOfAdapters never returns null unless setListOfAdapters
     * stores null.
     */
    ArrayList<RecyclerViewAdapter> listOfAdapters = new ArrayList<>();

    /**
     * Forces the flag back to true whenever listpubl is null or empty, so the flag can only stay
     * false while the list has entries. Example: setFirst(false) followed by setListpubl(new
     * ArrayList<>()) still makes isFirst return true, and this call also writes true into the
     * field.
     */
    public boolean isFirst() {
        if(getListpubl() == null || getListpubl().size() == 0){
            first = true;
        }
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    boolean first = true;


    public String getTotalT() {
        return totalT;
    }

    public void setTotalT(String totalT) {
        this.totalT = totalT;
    }

    public String getVisits() {
        return Visits;
    }

    public void setVisits(String visits) {
        Visits = visits;
    }

    String totalT = "0", Visits = "0";

    public String getNumMeals() {
        return numMeals;
    }

    public void setNumMeals(String numMeals) {
        this.numMeals = numMeals;
    }

    String numMeals = "0";

    String subcategoryChosen;

    public String getSubcategoryChosen() {
        return subcategoryChosen;
    }

    public void setSubcategoryChosen(String subcategoryChosen) {
        this.subcategoryChosen = subcategoryChosen;
    }

    /**
     * Holds one property map per entry; childData below holds one list of string maps per entry.
     */
    ArrayList<Map<String, Object>> groupData = new ArrayList<>();

    public ArrayList<Map<String, Object>> getGroupData() {
        return groupData;
    }

    public void setGroupData(ArrayList<Map<String, Object>> groupData) {
        this.groupData = groupData;
    }

    public ArrayList<Publication> getListpubl() {
        return listpubl;
    }

    public void setListpubl(ArrayList<Publication> listpubl) {
        this.listpubl = listpubl;
    }

    /**
     * Starts empty; setListpubl(null) is allowed and makes isFirst report true.
     */
    ArrayList<Publication> listpubl = new ArrayList<>();

    public ArrayList<Publication> getListpublEvents() {
        return listpublEvents;
    }

    public void setListpublEvents(ArrayList<Publication> listpubl) {
        this.listpublEvents = listpubl;
    }

    public ArrayList<Publication> getListpublSale() {
        return listpublSales;
    }

    public void setListpublSale(ArrayList<Publication> listpubl) {
        this.listpublSales = listpubl;
    }

    public ArrayList<Publication> getListpublMaster() {
        return listpublMaster;
    }

    public void setListpublMaster(ArrayList<Publication> listpubl) {
        this.listpublMaster = listpubl;
    }

    /**
     * The events, sales and master lists each start as separate empty lists and are replaced
     * wholesale by their setters, not merged.
     */
    ArrayList<Publication> listpublEvents = new ArrayList<>();
    ArrayList<Publication> listpublSales = new ArrayList<>();
    ArrayList<Publication> listpublMaster = new ArrayList<>();

    public int getMenuSelected() {
        return menuSelected;
    }

    public void setMenuSelected(int menuSelected) {
        this.menuSelected = menuSelected;
    }

    private int menuSelected;

    public ArrayList<ArrayList<Map<String, String>>> getChildData() {
        return childData;
    }

    public void setChildData(ArrayList<ArrayList<Map<String, String>>> childData) {
        this.childData = childData;
    }

    ArrayList<ArrayList<Map<String, String>>> childData = new ArrayList<>();

    public BottomNavigationView getBnv() {
        return bnv;
    }

    public void setBnv(BottomNavigationView bnv) {
        this.bnv = bnv;
    }

    BottomNavigationView bnv;
    /**
     * Starts at 0 and changes only through setDownloaded.
     */
    int downloaded = 0;

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public ArrayList<String> getListMeals() {
        return listMeals;
    }

    public void setListMeals(ArrayList<String> listMeals) {
        this.listMeals = listMeals;
    }

    ArrayList<String> listMeals = new ArrayList<>();

    public ArrayList<String> getList() {
        return list1;
    }

    public void setList(ArrayList<String> list1) {
        this.list1 = list1;
    }

    public SimpleAdapter getAdapter() {
        return adapter1;
    }

    public void setAdapter(SimpleAdapter adapter1) {
        this.adapter1 = adapter1;
    }

    SimpleAdapter adapter1;

    public RVAdapter getAdapter2() {
        return adapter2;
    }

    public void setAdapter2(RVAdapter adapter2) {
        this.adapter2 = adapter2;
    }

    RVAdapter adapter2;

    public JSONArray getArrayOrdered() {
        return arrayordered;
    }

    public void setArrayOrdered(JSONArray array) {
        this.arrayordered = array;
    }

    /**
     * Both start as empty arrays, so the getters return a non-null array until a setter stores
     * null.
     */
    JSONArray arrayordered = new JSONArray(), arrayunordered = new JSONArray();

    public JSONArray getArrayUnordered() {
        return arrayunordered;
    }

    public void setArrayUnordered(JSONArray array) {
        this.arrayunordered = array;
    }

    JSONArray ordered = new JSONArray();

    public JSONArray getOrdered() {
        return ordered;
    }

    public void setOrdered(JSONArray ordered) {
        this.ordered = ordered;
    }
    /**
     * Assigns a fresh array instead of emptying the old one, so a caller still holding the array
     * from getOrdered keeps its old contents.
     */
    public void clearOrdered() {
        this.ordered = new JSONArray();
    }

    String header;

    String[] data;

    public String[] getData() {
        return data;
    }

    public void setData(String[] data) {
        this.data = data;
    }

    String[] time, news;

    /**
     * Starts null, unlike the lists above, so getHistory returns null until setHistory is called.
     */
    ArrayList<History> history;

    public ArrayList<History> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<History> his) {
        this.history = his;
    }

    public String[] getTime() {
        return time;
    }

    public void setTime(String[] newTime) {
        this.time = newTime;
    }

    public String getTime1() {
        return this.time1;
    }

    public void setTime1(String newTime) {
        this.time1 = newTime;
    }

    public String getTime2() {
        return this.time2;
    }

    public void setTime2(String newTime) {
        this.time2 = newTime;
    }

    String time1, time2;

    public String getHeader() {
        return header;
    }

    public void setHeader(String newHeader) {
        this.header = newHeader;
    }

    public String[] getNews() {
        return news;
    }

    public void setNews(String[] newNews) {
        this.news = newNews;
    }

    public int getIdnews() {
        return idnews;
    }

    public void setIdnews(int newIdnews) {
        this.idnews = newIdnews;
    }

    int idnews;
    Bitmap imageNews;

    public Bitmap getImageNews() {
        return imageNews;
    }

    public void setImageNews(Bitmap imageNews) {
        this.imageNews = imageNews;
    }

    /**
     * None of the three lists has a setter, so each is created once and lives for the process; the
     * getters hand out the live lists, and callers change them in place, as movePriorityToAll
     * does.
     */
    ArrayList<String> idsInUse = new ArrayList<>(), idsInUsePriority = new ArrayList<>(), idsInUseDone = new ArrayList<>();
    public ArrayList<String> getIdsInUse() {
        return idsInUse;
    }
    public ArrayList<String> getIdsInUsePriority() {
        return idsInUsePriority;
    }
    public ArrayList<String> getIdsInUseDone() {
        return idsInUseDone;
    }

    boolean inSubcategory = false;
    public boolean inSubcategory() {
        return inSubcategory;
    }
    public void setInSubcategory(boolean b) {
        this.inSubcategory = b;
    }

    public ArrayList<Task23Main2> getTaskQueue() {
        return taskQueue;
    }

    public String getSubsubcategory() {
        return subsubcategory;
    }

    public void setSubsubcategory(String subsubcategory) {
        this.subsubcategory = subsubcategory;
    }

    /**
     * Also exposed only as the live list, so tasks are added and removed through getTaskQueue.
     */
    ArrayList<Task23Main2> taskQueue = new ArrayList<>();
    String subsubcategory;

    public String getChosen() {
        return chosen;
    }

    public void setChosen(String chosen) {
        this.chosen = chosen;
    }

    String chosen;

    public void setOrderedSum(Double ordered_sum){
        OrderedSum = ordered_sum;
    }

    /**
     * A boxed Double starting at 0.0; the setter accepts null, which getOrderedSum then returns.
     */
    Double OrderedSum = 0.0;

    public Double getOrderedSum(){
        return OrderedSum;
    }

    public void setIsGoogle(boolean val){ this.isGoogle = val; }

    boolean isGoogle = false;

    public boolean isGoogle(){ return isGoogle; }

    // Values of 1 and above are treated as percentages
    public void setDiscount(Double disc){
        // Examples: 0.2 is stored as 0.2, 15 as 0.15, and exactly 1.0 as 0.01. A null argument
        // throws NullPointerException when it is unboxed for the comparison.
        if(disc < 1.0){
            Discount = disc;
        } else {
            Discount = disc / 100.0;
        }
    }

    /**
     * Stored as a fraction and starts at 0.0.
     */
    Double Discount = 0.0;

    public Double getDiscount(){
        return Discount;
    }

    public void setName(String name){ this.Name = name; }

    String Name = "";

    public String getName1(){ return Name; }

    public void setId(String id){ this.Id = id; }

    /**
     * Id and Email default to "None", while Name, Surname and desc default to an empty string.
     */
    String Id = "None";

    public String getId(){ return Id; }

    public void setSurname(String surname){ this.Surname = surname; }

    String Surname = "";

    public String getSurname(){ return Surname; }

    public void setEmail(String email){ this.Email = email; }

    String Email = "None";

    public String getEmail(){ return Email; }

    public void setPictureUrl(Uri PictureUrl){ this.PictureUrl = PictureUrl; }

    public Uri getPictureUrl(){ return PictureUrl; }

    public void setDesc(String desc){
        this.desc = desc;
    }

    String desc = "";

    public String getDesc(){ return desc; }

    public void setTotal(double tot){
        this.total = tot;
    }

    /**
     * Plain double totals that start at 0 and are separate from the float server totals further
     * down.
     */
    double total = 0;

    public double getTotal(){ return total; }

    public void setTips(double tips){
        this.tips = tips;
    }

    double tips = 0;

    public double getTips(){ return tips; }

    public String getSomeVariable() {
        return someVariable;
    }

    public void setSomeVariable(String someVariable) {
        this.someVariable = someVariable;
    }

    public void setintVar(int intVar) {
        this.intVar = intVar;
    }

    public int getintVar() {
        return intVar;
    }

    public JSONArray getJSONarray() {
        return array;
    }

    public void setJSONarray(JSONArray array) {
        this.array = array;
    }

    private JSONArray array;

    private String ip = "https://order-server.example";

    public String getIp(){
        // Reads the "ip" key from the private preferences file and falls back to the ip field's
        // default when the key has never been written; the field itself has no setter.
        return getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).getString("ip", ip);
    }

    /**
     * Both start empty; the encoded and plain forms are stored independently, and nothing here
     * derives one from the other.
     */
    String orderTxtEncoded = "", orderTxt = "";
    public String getOrderTxtEncoded() {
        return orderTxtEncoded;
    }

    public void setOrderTxtEncoded(String orderTxtEncoded) {
        this.orderTxtEncoded = orderTxtEncoded;
    }

    public String getOrderTxt() {
        return orderTxt;
    }

    public void setOrderTxt(String orderTxt) {
        this.orderTxt = orderTxt;
    }

    public void setJsonObject (JSONObject jsonObject) { this.jsonObject = jsonObject; }

    public JSONObject getJsonObject () { return this.jsonObject; }

    public void setInTable (Boolean inTable) { this.inTable = inTable; }

    public Boolean getInTable () { return this.inTable; }

    /**
     * Boxed Boolean starting at false; setInTable(null) makes getInTable return null.
     */
    private Boolean inTable = false;

    public void setNameBack(String Name) {
        this.NameBack = Name;
    }

    public String getNameBack() {
        return NameBack;
    }

    private String NameBack;

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public String getPhone() {
        return Phone;
    }

    private String Phone;

    public String getEmailBack() {
        return EmailBack;
    }

    public void setEmailBack(String emailBack) {
        EmailBack = emailBack;
    }

    private String EmailBack;

    public String getSurnameBack() {
        return SurnameBack;
    }

    public void setSurnameBack(String surnameBack) {
        SurnameBack = surnameBack;
    }

    private String SurnameBack;

    /**
     * Float totals starting at 0, kept apart from the double total and totalWithDiscount fields.
     */
    float totalFromServer = 0;

    public float getTotalFromServer() {
        return totalFromServer;
    }

    public void setTotalFromServer(float totalFromServer) {
        this.totalFromServer = totalFromServer;
    }

    public float getTotalWithDiscountFormServer() {
        return totalWithDiscountFormServer;
    }

    public void setTotalWithDiscountFormServer(float totalWithDiscountFormServer) {
        this.totalWithDiscountFormServer = totalWithDiscountFormServer;
    }

    /**
     * Set only through setTotalWithDiscountFormServer; nothing here derives it from
     * totalFromServer or from the discount.
     */
    float totalWithDiscountFormServer = 0;
}
