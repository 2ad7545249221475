/*
 * Delivers in-process broadcasts to receivers by intent action, as a process-wide singleton bound
 * to the application context. registerReceiver indexes each receiver and filter pair both by
 * receiver and by every action in the filter. unregisterReceiver removes the pair from both maps
 * and marks its records dead. DispatchHandler on the main looper walks pendingBroadcasts on
 * message 1 and calls onReceive on each live record. Both maps are guarded by locking
 * receiversByReceiver.
 */
package ru.galnero.differences.fivedef;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBroadcastHub
{
    public final Context context;
    public final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receiversByReceiver;
    public final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction;
    public final ArrayList<PendingBroadcast> pendingBroadcasts;
    public final Handler handler;

    /**
     * Created lazily under sLock by getInstance, from the application context, so a passed
     * activity is not held by the singleton.
     */
    public static LocalBroadcastHub sInstance;
    public static final Object sLock = new Object();

    public static LocalBroadcastHub getInstance(Context context)
    {
        synchronized (sLock)
        {
            if (sInstance == null)
            {
                sInstance = new LocalBroadcastHub(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public LocalBroadcastHub(Context context)
    {
        this.receiversByReceiver = new HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>>();
        this.receiversByAction = new HashMap<String, ArrayList<ReceiverRecord>>();
        this.pendingBroadcasts = new ArrayList<PendingBroadcast>();
        this.context = context;
        // Dispatch runs on the main thread because the handler uses the context's main looper.
        this.handler = new DispatchHandler(context.getMainLooper());
    }

    public class DispatchHandler extends Handler
    {
        public DispatchHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {

            try
            {
                switch (msg.what)
                {
                    // Message 1 delivers each queued broadcast, in list order, to its records,
                    // skipping any that unregisterReceiver marked dead after they were queued.
                    // Other message codes go to the base Handler.
                    case 1:
                    {
                        if (!pendingBroadcasts.isEmpty())
                        {
                            for (PendingBroadcast pendingBroadcast : pendingBroadcasts)
                            {
                                if (pendingBroadcast.receivers != null && !pendingBroadcast.receivers.isEmpty())
                                {
                                    final ArrayList<ReceiverRecord> receivers = pendingBroadcast.receivers;
                                    for (ReceiverRecord receiverRecord : receivers)
                                    {
                                        if (!receiverRecord.dead)
                                        {
                                            receiverRecord.receiver.onReceive(context, pendingBroadcast.intent);
                                        }
                                    }
                                }
                            }

                        }
                        break;
                    }
                    default:
                    {
                        super.handleMessage(msg);
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // An exception from a receiver is recorded in Crashlytics instead of crashing, but
                // it ends delivery of the remaining broadcasts in that pass.
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

    }


    /**
     * Registering the same receiver twice adds a second record, so the receiver can be called
     * twice for a shared action. A filter with no actions is stored only by receiver.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        synchronized (receiversByReceiver)
        {
            ReceiverRecord entry = new ReceiverRecord(filter, receiver);
            ArrayList<ReceiverRecord> filters = receiversByReceiver.get(receiver);
            if (filters == null)
            {
                filters = new ArrayList<ReceiverRecord>(1);
                receiversByReceiver.put(receiver, filters);
            }
            filters.add(entry);
            for (int i = 0; i < filter.countActions(); i++)
            {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = receiversByAction.get(action);
                if (entries == null)
                {
                    entries = new ArrayList<ReceiverRecord>(1);
                    receiversByAction.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }

    /**
     * An unknown receiver returns at once. For each action of each of the receiver's filters,
     * every record of that receiver is marked dead and removed, and an action left with no records
     * is dropped from the map. The loops run backward so that remove(k) never shifts an index not
     * yet visited.
     */
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        synchronized (receiversByReceiver)
        {
            final ArrayList<ReceiverRecord> filters = receiversByReceiver.remove(receiver);
            if (filters == null)
            {
                return;
            }
            for (int i = filters.size() - 1; i >= 0; i--)
            {
                final ReceiverRecord filter = filters.get(i);
                filter.dead = true;
                for (int j = 0; j < filter.filter.countActions(); j++)
                {
                    final String action = filter.filter.getAction(j);
                    final ArrayList<ReceiverRecord> receivers = receiversByAction.get(action);
                    if (receivers != null)
                    {
                        for (int k = receivers.size() - 1; k >= 0; k--)
                        {
                            final ReceiverRecord rec = receivers.get(k);
                            if (rec.receiver == receiver)
                            {
                                rec.dead = true;
                                receivers.remove(k);
                            }
                        }
                        if (receivers.size() <= 0)
                        {
                            receiversByAction.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * One intent paired with the records matched for it when it was queued.
     */
    public static final class PendingBroadcast
    {
        public final Intent intent;
        public final ArrayList<ReceiverRecord> receivers;

        public PendingBroadcast(Intent intent, ArrayList<ReceiverRecord> receivers)
        {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    /**
     * dead is set on unregister and checked at delivery, so a queued broadcast can skip the
     * record; queued is not read in this class.
     */
    public static final class ReceiverRecord
    {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        public boolean dead;
        public boolean queued;

        public ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver)
        {
            this.filter = filter;
            this.receiver = receiver;
        }

        @Override
        @NonNull
        public String toString()
        {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(receiver);
            builder.append(" filter=");
            builder.append(filter);
            if (dead)
            {
                builder.append(" DEAD");
            }
            builder.append("}");
            return builder.toString();
        }
    }

}
