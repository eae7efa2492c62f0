/*
 * Sets up process-wide services in onCreate, which runs before any activity starts. It configures
 * the Universal Image Loader singleton and initialises the Facebook SDK, Flurry analytics and
 * Adjust attribution. Through IAviaryClientCredentials it also answers the Aviary SDK's credential
 * queries, and extending MultiDexApplication enables multidex support.
 */
package com.brilano.photoeditor4;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.aviary.android.feather.sdk.IAviaryClientCredentials;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MainApplication extends MultiDexApplication implements IAviaryClientCredentials
{
    @Override
    public String getClientID()
    {
        return "YOUR_AVIARY_CLIENT_ID";
    }

    @Override
    public String getClientSecret()
    {
        return "YOUR_AVIARY_CLIENT_SECRET";
    }

    @Override
    public String getBillingKey()
    {
        return "";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        b.a.a.a.d.a(this, new com.b.a.a_2());
        initImageLoader(getApplicationContext());
        initFacebook();
        initFlurry();
        initAdjust();
    }

    private void initFacebook()
    {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static void initImageLoader(Context context)
    {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size per image URI in the memory cache, so loading a new size
        // replaces the old one.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // Last in, first out: the most recently requested images load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Static so it can be called with any Context; the loader singleton must be initialised
        // before it displays images.
        ImageLoader.getInstance().init(config.build());
    }

    private void initFlurry()
    {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    private void initAdjust()
    {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
    }
}
