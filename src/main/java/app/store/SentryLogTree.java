/*
 * Forwards every Timber log call to Sentry. An attached throwable is captured as an exception, and
 * the message is always added as a breadcrumb, with the tag as its category.
 */
package app.store;

import android.util.Log;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;
import timber.log.Timber;

public class SentryLogTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (t != null) {
            Sentry.captureException(t);
        }

        SentryLevel level;
        // VERBOSE and DEBUG map to DEBUG; ERROR, ASSERT and any other priority fall through to
        // ERROR.
        switch (priority) {
            case Log.VERBOSE:
            case Log.DEBUG:
                level = SentryLevel.DEBUG;
                break;
            case Log.INFO:
                level = SentryLevel.INFO;
                break;
            case Log.WARN:
                level = SentryLevel.WARNING;
                break;
            default:
                level = SentryLevel.ERROR;
                break;
        }

        Breadcrumb breadcrumb = new Breadcrumb(message);
        breadcrumb.setCategory(tag);
        breadcrumb.setLevel(level);
        Sentry.addBreadcrumb(breadcrumb);
    }
}
