package com.melmeza.paywall.meter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.melmeza.LoginManager;
import com.melmeza.paywall.models.ArticleInfo;
import com.melmeza.paywall.models.MeterInfo;
import com.melmeza.paywall.utils.ArticleDisplayStatusManager;
import com.melmeza.paywall.utils.SimpleArticleDisplayStatusManager;

import java.util.Calendar;

/**
 * Process-wide singleton wrapping a PaywallMeter, with its count and recycle date kept in
 * SharedPreferences. It also records each article's outcome, so a revisit repeats that outcome
 * without using the meter again.
 */
public class PaywallManager implements PaywallMeter.OnMeterStateChangedListener {
    /**
     * Constants
     */

    private final String TAG = getClass().getName();
    /**
     * One preferences file holds the meter count, the recycle date and the last MeterInfo as JSON.
     */
    private static final String METER_STATE_PREFERENCE = "com.melmeza.meter.METER_STATE";
    private static final String METER_STATE = "METER_STATE";
    private static final String METER_RECYCLE_DATE = "METER_RECYCLE_DATE";
    private static final String LAST_METER_INFO = "LAST_METER_INFO";


    /**
     * Member Variables
     */
    private Context mContext;
    private PaywallMeter mPaywallMeter;
    private static PaywallManager sPaywallManager;
    /**
     * Static, so it is shared by both getInstance overloads. It is either set from fresh data or
     * loaded from disk.
     */
    private static MeterInfo sLastMeterInfo;
    private ArticleDisplayStatusManager mArticleDisplayStatusManager;
    /**
     * Kept in memory only. Counts paywalls shown by isArticleViewable, never by the dry run.
     */
    private int mPaywallEncounteredCount = 0; // Number of times a paywall was encountered by user (since last PaywallManager instance creation)


    /**
     * Singleton Constructor.
     */
    private PaywallManager(Context context) {
        mContext = context;
        mArticleDisplayStatusManager = SimpleArticleDisplayStatusManager.getInstance();
    }

    /**
     * For callers without fresh meter info. If none is in memory, the info last saved by the
     * two-argument overload is loaded and applied. If none was ever saved, this throws
     * IllegalStateException. applyMeter runs before that check.
     */
    public static PaywallManager getInstance(Context context) {
        if (sPaywallManager == null) {
            sPaywallManager = new PaywallManager(context);
            // The returned preferences object is not kept. Every read and write goes through
            // getSharedPreferences().
            sPaywallManager.mContext.getSharedPreferences(METER_STATE_PREFERENCE, Context.MODE_PRIVATE);
        }
        if (sLastMeterInfo == null)
        {
            sLastMeterInfo = sPaywallManager.getMeterInfo();
            // apply the last know meter if a new is not given.
            sPaywallManager.applyMeter(sLastMeterInfo);
            if (sLastMeterInfo == null)
                throw new IllegalStateException();
        }

        return sPaywallManager;
    }

    /**
     * A fresh MeterInfo always becomes the last info and is saved. It is applied to the meter only
     * when the singleton is first created, so an existing meter keeps its earlier info. The
     * subscriber flag is refreshed on every call.
     */
    public static PaywallManager getInstance(Context context, MeterInfo meterInfo) {
        // Saving the last firsthand acquired meter info here.
        sLastMeterInfo = meterInfo;
        if (sPaywallManager == null) {
            sPaywallManager = new PaywallManager(context);
            sPaywallManager.applyMeter(meterInfo);
        }
        sPaywallManager.saveMeterInfo(sLastMeterInfo);
        // The subscriber state may have changed since the meter was created.
        boolean suscriber = LoginManager.getInstance(context).isUserGuSubscriber();
        sPaywallManager.mPaywallMeter.setSubscriber(suscriber);
        return sPaywallManager;
    }

    public static MeterInfo getLastMeterInfo() {
        return sLastMeterInfo;
    }

    /**
     * Private Methods
     */
    private void applyMeter(MeterInfo meterInfo) {
        Log.d(TAG, "applyMeter() called with: meterInfo = [" + meterInfo + "]");
        boolean subscriber = LoginManager.getInstance(mContext).isUserGuSubscriber();
        // The meter starts from the saved count, 0 if none, and reports each change back through
        // onChanged.
        mPaywallMeter = new PaywallMeter(meterInfo, getMeterState(), subscriber, this);
    }


    /**
     * Determines if an article should be displayed as whether this is processing the first instance this article is seen in
     * @param articleInfo - The details of the article in question.
     */
    public boolean isArticleViewable(ArticleInfo articleInfo) {
        // if sunscriber, grant access and don't even save the state to the manager.
        // THis is ok because the logic will take user down this path again as the deem fit.
        boolean articleIsViewableRun;


        // Subscribers always pass. No article status is stored and the meter is left untouched.
        if(LoginManager.getInstance(mContext).isUserGuSubscriber())
            articleIsViewableRun = true;

        else
        {
            long articleId = articleInfo.getId();
            // 0: not evaluated yet, 1: paywall was displayed, 2: paywall was not displayed
            int articlePreviousDisplayStatus = mArticleDisplayStatusManager.getArticleStatus(articleId);

            switch (articlePreviousDisplayStatus) {
                // Only an unseen article uses the meter. Statuses 1 and 2 repeat the stored
                // outcome.
                case 0:
                    Log.d(TAG, "isArticleViewableRun: Article " + articleId + " has not been previously evaluated by the paywall manager.");

                    // Check if the meter should be reset.
                    if (getCurrentDate() >= getMeterRecycleDate()) {
                        // Set the meter state to 0 in the persistent store.
                        saveMeterState(0);

                        saveMeterRecycleDate(getFirstDayOfNextMonth());
                        // Use Case: the live meter from the last time a paywall was processed needs to reset
                        mPaywallMeter.updateMeterState(0);
                    }

                    // false means the paywall is shown. The outcome is stored, so later calls for
                    // this id are answered by case 1 or 2.
                    articleIsViewableRun = mPaywallMeter.applyPaywallToArticle(articleInfo);
                    if(!articleIsViewableRun){
                        mPaywallEncounteredCount++;
                    }

                    if (articleIsViewableRun) {
                        mArticleDisplayStatusManager.saveArticleStatus(articleId, 2);
                    } else {
                        mArticleDisplayStatusManager.saveArticleStatus(articleId, 1);
                    }
                    break;

                case 1:
                    articleIsViewableRun = false;
                    Log.d(TAG, "isArticleViewableDryRun: Article " + articleId + " had been previously evaluated and a paywall WAS displayed. Displaying a paywall.");
                    break;

                case 2:
                    articleIsViewableRun = true;
                    Log.d(TAG, "isArticleViewableDryRun: Article " + articleId + " had been previously evaluated and a paywall WAS NOT displayed. Displaying this article.");
                    break;
                // An unknown status lets the article through without touching the meter.
                default:
                    articleIsViewableRun = true;
                    Log.w(TAG, "isArticleViewable: Unhandled " + articlePreviousDisplayStatus + " Defaulting to displaying article.");

            }
        }
        return articleIsViewableRun;
    }

    /**
     * Determines if an article should be displayed as whether the dry run of the following changes to the paywall meter results in a displayable article per policy updates.
     * @param articleInfo - The details of the article in question.
     */
    public boolean isArticleViewableDryRun(ArticleInfo articleInfo) {
        // if sunscriber, grant access and don't even save the state to the manager.
        // THis is ok because the logic will take user down this path again as the deem fit.
        boolean articleIsViewableDryRun;
        // Same decisions as isArticleViewable, but this stores nothing. It saves no article
        // status, does not count encounters and skips the recycle-date reset, so near a reset it
        // can disagree with the real run.
        if(LoginManager.getInstance(mContext).isUserGuSubscriber())
            articleIsViewableDryRun = true;

        else
        {
            long articleId = articleInfo.getId();
            int articlePreviousDisplayStatus = mArticleDisplayStatusManager.getArticleStatus(articleId);

            switch (articlePreviousDisplayStatus) {
                case 0:
                    Log.d(TAG, "isArticleViewableDryRun: Article " + articleId + " has not been previously evaluated by the paywall manager.");

                    articleIsViewableDryRun = mPaywallMeter.applyPaywallToArticleDryRun(articleInfo);
                    break;

                case 1:
                    articleIsViewableDryRun = false;
                    Log.d(TAG, "isArticleViewableDryRun: Article " + articleId + " had been previously evaluated and a paywall WAS displayed.");
                    break;
                case 2:
                    articleIsViewableDryRun = true;
                    Log.d(TAG, "isArticleViewableDryRun: Article " + articleId + " had been previously evaluated and a paywall WAS NOT displayed.");
                    break;
                default:
                    articleIsViewableDryRun = true;
                    Log.w(TAG, "isArticleViewable: Unhandled " + articlePreviousDisplayStatus + " Defaulting to displaying article.");

            }
        }

        return articleIsViewableDryRun;
    }

    private int getMeterState() {
        final SharedPreferences sharedPreferences = getSharedPreferences();
        // 0 when nothing has been saved, so a fresh install starts with an empty meter.
        return sharedPreferences.getInt(METER_STATE, 0);
    }

    private void saveMeterState(int meterState) {
        final SharedPreferences sharedPreferences = getSharedPreferences();
        // commit() writes synchronously on the calling thread.
        sharedPreferences.edit().putInt(METER_STATE, meterState).commit();
    }

    private void saveMeterInfo(MeterInfo meterInfo) {
        Gson gson = new Gson();
        String json;
        // The whole MeterInfo is stored as JSON. Renaming its fields means older saved data no
        // longer fills them on read.
        json = gson.toJson(meterInfo);
        SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().putString(LAST_METER_INFO, json).commit();
    }

    private MeterInfo getMeterInfo() {
        MeterInfo meterInfo;
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Gson returns null for an empty string, which is what a fresh install gives.
        // getInstance(Context) relies on that null.
        String json = sharedPreferences.getString(LAST_METER_INFO, "");
        meterInfo = gson.fromJson(json, MeterInfo.class);
        return meterInfo;
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(METER_STATE_PREFERENCE, Context.MODE_PRIVATE);
    }


    /**
     * This callback is triggered by the PaywallMeter instance whenever the model updates its state.
     * Whenever the model is available for manipulation the desired changes the app requires in the persistent
     * data can be complete.
     * @param meterState
     */
    @Override
    public void onChanged(int meterState) {
        // Save on every change so the persisted meter always matches the live one.
        saveMeterState(meterState);
    }

    // Get the recycle date for the counter from disk or factory settings.
    private long getMeterRecycleDate()
    {
        long meterRecycleDate;

        SharedPreferences sharedPreferences = getSharedPreferences();

        // 0 means no date was ever stored. The first read then sets and saves the first day of
        // next month.
        meterRecycleDate = sharedPreferences.getLong(METER_RECYCLE_DATE, 0);

        if (meterRecycleDate == 0)
        {
            // THis is the first date, so it's not in the preferences!
            meterRecycleDate = getFirstDayOfNextMonth();
            saveMeterRecycleDate(meterRecycleDate);
        }
        return meterRecycleDate;
    }

    private void saveMeterRecycleDate(long meterRecycledDate) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().putLong(METER_RECYCLE_DATE, meterRecycledDate).apply();
    }


    /**
     * In December the month becomes 11 + 1 = 12, and the lenient Calendar rolls it over to January
     * of the next year.
     */
    private long getFirstDayOfNextMonth()
    {
        Calendar nowCal = Calendar.getInstance();
        int nextMonth = nowCal.get(Calendar.MONTH) + 1; // January is zero, and nextMonth is from now +1
        int currentYear = nowCal.get(Calendar.YEAR);

        Calendar resultCal = Calendar.getInstance();
        // clear() resets the time fields, so the result is local midnight on the 1st.
        resultCal.clear();
        resultCal.set(Calendar.YEAR, currentYear);
        resultCal.set(Calendar.MONTH, nextMonth);
        resultCal.set(Calendar.DAY_OF_MONTH, 1);

        return resultCal.getTimeInMillis();
    }

    public String getColour(ArticleInfo articleInfo) {
        return this.mPaywallMeter.getColour(articleInfo);
    }


    /**
     * Wall-clock milliseconds, so changing the device clock moves the recycle check.
     */
    private long getCurrentDate() {
        long currentDate = Calendar.getInstance().getTimeInMillis();

        return currentDate;
    }

    /**
     * Reads the live meter, which drops to 0 right after a reset in isArticleViewable.
     */
    public int getMeterCount() {
        return mPaywallMeter.getMeterCount();
    }

    // TODO: Host Activity should probably have a listener thas check the ammount of encounters and return these as part of the interface.
    // For now use poll mode bad read value mode.
    public int getEncounteredCount(){
        return mPaywallEncounteredCount;
    }
}
