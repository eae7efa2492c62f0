package b.a.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a crash-reporting SDK's entry point, kept under its obfuscated name. It reports
 * nothing; it only remembers the kits it was started with.
 */
public class d
{
    public static Object[] kits;

    public static void a(Context context, Object... started)
    {
        kits = started;
        Log.i("CrashReporting", "started with " + started.length + " kit(s)");
    }
}
