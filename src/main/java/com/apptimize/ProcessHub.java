/*
 * Coordinates processes through one hub. A client registers by sending its id and a reply
 * Messenger; the hub answers what=1, then sends either what=6 if everything is paused or a replay
 * of every stored update as what=3. Shared calls and recorded values go out to every live client
 * except the sender, after dead processes are pruned by matching client ids to running pids. The
 * hub also tracks which processes sent each call key, to flag checksum mismatches, and grants the
 * started role to one client at a time through ownerId. A hosting hub runs its handler on
 * HubThread and publishes its messenger via getHostMessenger.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ProcessHub extends IdMessageHandler
{
    static final String TAG;
    /**
     * True when this hub builds its messenger at construction and publishes it as the static host
     * messenger.
     */
    final boolean hosting;
    private final EventReporter reporter;
    private final MethodTarget methodTarget;
    private final Context context;
    private final int selfId;
    private Messenger messenger;
    /**
     * Reply Messenger per client id, replaced when a client registers again; entries are removed
     * only in pruneDeadClients.
     */
    private Map<Integer, Messenger> clients;
    private Set<Integer> clientIds;
    /**
     * Latest shared-call bundle per combined key; each registering client gets every entry
     * replayed unless the hub is paused.
     */
    private Map<String, Bundle> updates;
    /**
     * Set by the first reset(); after that, every registering client gets what=6 instead of the
     * replay, and no method here clears the flag.
     */
    private boolean allPaused;
    private HubThread thread;
    /**
     * Ids of the processes that sent each call key since its last recordValue. Used to report a
     * checksum mismatch once and to skip the sole sender when a value is sent out.
     */
    private Map<String, Set<Integer>> checksumSenders;
    /**
     * Client id holding the started role, or 0 when nobody holds it; a client whose id were 0
     * would therefore always look free.
     */
    private int ownerId;
    /**
     * Set by each hosting constructor, so when several hosting hubs are built the last one wins.
     */
    private static Messenger hostMessenger;
    private static final String[] p;
    
    // Decodes the obfuscated string table.
    static {
        // Fills the 19 slots of p one at a time. Each pass takes an encoded text, transforms it in
        // place, interns it and stores it in the current slot, then sets up the text, slot and
        // step for the next pass.
        String[] strings = new String[19];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        // Step -1 reaches the default case first, which fills slot 0 and moves on to slot 1 with
        // step 0. Each case k then fills slot k+1, and case 17 fills slot 18 and leaves the loop.
        int step = -1;
        decoding: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // Chooses whether to transform characters first or go straight to the length check; an
            // empty text goes straight to storing.
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            if (length == 0) state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // Each character is XORed with one of five keys picked by its position
                        // modulo 5, so the key cycle repeats every five characters.
                        switch (position % 5) {
                            case 0:
                                key = 28;
                                break;
                            case 1:
                                key = 90;
                                break;
                            case 2:
                                key = 61;
                                break;
                            case 3:
                                key = 40;
                                break;
                            default:
                                key = 15;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        // limit is the text's length and is nonzero whenever this branch runs, so
                        // each entry handles exactly one character before returning to the length
                        // check.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position) {
                    // Interning makes equal texts share one String instance.
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = strings;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue decoding;
                        case 1:
                            target[slot] = value;
                            target = strings;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue decoding;
                        case 2:
                            target[slot] = value;
                            target = strings;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue decoding;
                        case 3:
                            target[slot] = value;
                            target = strings;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue decoding;
                        case 4:
                            target[slot] = value;
                            target = strings;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue decoding;
                        case 5:
                            target[slot] = value;
                            target = strings;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue decoding;
                        case 6:
                            target[slot] = value;
                            target = strings;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue decoding;
                        case 7:
                            target[slot] = value;
                            target = strings;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue decoding;
                        case 8:
                            target[slot] = value;
                            target = strings;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            continue decoding;
                        case 9:
                            target[slot] = value;
                            target = strings;
                            slot = 11;
                            encoded = "";
                            step = 10;
                            continue decoding;
                        case 10:
                            target[slot] = value;
                            target = strings;
                            slot = 12;
                            encoded = "";
                            step = 11;
                            continue decoding;
                        case 11:
                            target[slot] = value;
                            target = strings;
                            slot = 13;
                            encoded = "";
                            step = 12;
                            continue decoding;
                        case 12:
                            target[slot] = value;
                            target = strings;
                            slot = 14;
                            encoded = "";
                            step = 13;
                            continue decoding;
                        case 13:
                            target[slot] = value;
                            target = strings;
                            slot = 15;
                            encoded = "";
                            step = 14;
                            continue decoding;
                        case 14:
                            target[slot] = value;
                            target = strings;
                            slot = 16;
                            encoded = "";
                            step = 15;
                            continue decoding;
                        case 15:
                            target[slot] = value;
                            target = strings;
                            slot = 17;
                            encoded = "";
                            step = 16;
                            continue decoding;
                        case 16:
                            target[slot] = value;
                            target = strings;
                            slot = 18;
                            encoded = "";
                            step = 17;
                            continue decoding;
                        case 17:
                            target[slot] = value;
                            break decoding;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue decoding;
                    }
                }
                state = 0;
            }
        }
        // p is published only after all 19 slots are filled.
        p = strings;
        TAG = ProcessHub.class.getSimpleName();
        hostMessenger = null;
    }
    
    public ProcessHub(final MethodTarget methodTarget, final Context context, final EventReporter reporter, final int selfId, final boolean hosting) {
        super(context, reporter);
        this.messenger = null;
        this.clients = new ConcurrentHashMap<Integer, Messenger>();
        this.clientIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        this.updates = new ConcurrentHashMap<String, Bundle>();
        this.allPaused = false;
        this.checksumSenders = new ConcurrentHashMap<String, Set<Integer>>();
        this.ownerId = 0;
        this.methodTarget = methodTarget;
        this.context = context;
        this.reporter = reporter;
        this.selfId = selfId;
        this.hosting = hosting;
        // A non-hosting hub builds its messenger later in getMessenger, and that path never sets
        // the static host messenger.
        if (hosting) {
            this.thread = HubThread.getInstance();
            this.messenger = new Messenger(new ProcessHubHandler(this, this.thread.getLooper()));
            ProcessHub.hostMessenger = this.messenger;
        }
    }
    
    public static Messenger getHostMessenger() {
        return ProcessHub.hostMessenger;
    }

    /**
     * Bundle key for a registering client's id; ProcessClient.connect writes under it and
     * processMessage reads the same key.
     */
    static String clientIdKey() {
        return ProcessHub.p[13];
    }
    
    @Override
    public Messenger getMessenger() {
        if (this.messenger == null) {
            this.thread = HubThread.getInstance();
            this.messenger = new Messenger(new ProcessHubHandler(this, this.thread.getLooper()));
        }
        return this.messenger;
    }
    
    /**
     * Creates the sender set on first use, so callers always get a non-null live set whose changes
     * stay in the map.
     */
    private Set<Integer> sendersOf(final String key) {
        if (!this.checksumSenders.containsKey(key)) {
            this.checksumSenders.put(key, Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>()));
        }
        return this.checksumSenders.get(key);
    }
    
    private void sendTo(final Messenger messenger, final Message message, final int clientId) {
        // Retries only when the send throws TransactionTooLargeException, sleeping 30 ms after
        // each failure, for up to three attempts in all; any other RemoteException ends the loop
        // at once. While MethodTarget.flowMode is 0 these loops run fully; any other value ends
        // them after the first pass. A failure that is not retried, or the third oversized
        // failure, is logged and frees the started role if this client held it.
        final int flag = MethodTarget.flowMode;
        int retry = 1;
        int attempts = 0;
        while (retry != 0 && attempts < 3) {
            retry = 0;
            try {
                messenger.send(message);
            }
            catch (RemoteException ex) {
                boolean handled = false;
                if (TransactionTooLargeException.class.isAssignableFrom(ex.getClass())) {
                    retry = 1;
                    try {
                        Thread.sleep(30L);
                        handled = true;
                    }
                    catch (InterruptedException interrupted) {
                        // While flowMode is 0, an interrupted sleep still counts as handled and
                        // the retry goes ahead without the full wait.
                        if (flag == 0) {
                            handled = true;
                        }
                    }
                }
                if (!handled || attempts == 2) {
                    LogHelper.logDebugWithThrowable(ProcessHub.TAG, ProcessHub.p[14], ex);
                    if (this.ownerId == clientId) {
                        this.ownerId = 0;
                    }
                }
            }
            ++attempts;
            if (flag != 0) {
                break;
            }
        }
    }
    
    public void processMessage(final Message message) {
        final int flag = MethodTarget.flowMode;
        // The client id comes from the clientIdKey slot; the client's replyTo becomes the
        // messenger for that id, replacing any earlier one.
        final int clientId = message.getData().getInt(ProcessHub.p[13]);
        this.clientIds.add(clientId);
        this.clients.put(clientId, message.replyTo);
        final Message registered = Message.obtain();
        registered.what = 1;
        this.sendTo(message.replyTo, registered, clientId);
        // A paused hub sends what=6 and returns, so a client that registers late joins paused and
        // gets none of the stored updates.
        if (this.allPaused) {
            final Message paused = Message.obtain();
            paused.what = 6;
            this.sendTo(message.replyTo, paused, clientId);
            if (flag == 0) {
                return;
            }
        }
        // Each stored bundle is replayed as what=3, so a newly registered process receives shared
        // calls that were recorded before it joined.
        for (final Map.Entry<String, Bundle> entry : this.updates.entrySet()) {
            final Message update = Message.obtain();
            update.what = 3;
            update.setData(entry.getValue());
            this.sendTo(message.replyTo, update, clientId);
            if (flag != 0) {
                break;
            }
        }
    }
    
    @Override
    public void handleMessage(final Message message) {
        final Bundle data = message.getData();
        final String key = data.getString(ProcessHub.p[6]);
        final String name = data.getString(ProcessHub.p[3]);
        final long expected = data.getLong(ProcessHub.p[5]);
        final Object[] args = (Object[])data.getSerializable(ProcessHub.p[2]);
        final MethodTarget.Target proxy = this.methodTarget.get(key);
        final int senderId = data.getInt(ProcessHub.p[4]);
        // The sender is recorded before the checksum test, so the set's size is 1 only when this
        // key has had exactly one sender since it was last cleared.
        this.sendersOf(key).add(senderId);
        // Messages from this process skip the checksum test and only touch the entry.
        if (senderId != this.selfId) {
            LogHelper.logDebug(ProcessHub.TAG, ProcessHub.p[1] + name + ProcessHub.p[7] + key);
            // Compared with the checksum the sender put in the message, for the same name and
            // arguments.
            final long actual = proxy.checksum(name, args);
            if (this.sendersOf(key).size() == 1 && expected != actual) {
                // Adding selfId raises the set's size to 2, so later mismatches on this key go
                // unreported until recordValue clears it; for example, senders {7} and a mismatch
                // give one report, and the set becomes {7, self}.
                this.sendersOf(key).add(this.selfId);
                LogHelper.logWarning(ProcessHub.TAG, String.format(ProcessHub.p[0], name, key, Arrays.toString(args), expected, actual));
                // Called directly, so the report runs on this thread before the entry is touched.
                new ChecksumReportTask(this, name, expected, actual).run();
            }
        }
        proxy.getEntry().touch();
    }
    
    @Override
    public void sendMessage(final Message message, final boolean includeSelf) {
        final int flag = MethodTarget.flowMode;
        this.pruneDeadClients();
        for (final Map.Entry<Integer, Messenger> entry : this.clients.entrySet()) {
            // This process's own messenger is skipped unless includeSelf is set; each client gets
            // a fresh copy with what=3.
            if (!includeSelf && entry.getKey().intValue() == this.selfId && flag == 0) {
                continue;
            }
            final Message update = Message.obtain(message);
            update.what = 3;
            this.sendTo(entry.getValue(), update, entry.getKey().intValue());
            if (flag != 0) {
                break;
            }
        }
        final Bundle data = message.getData();
        final String string = data.getString(ProcessHub.p[16]);
        // The update is stored under its two string fields joined directly, so a later update with
        // the same pair replaces this one in the replay map.
        final String s = data.getString(ProcessHub.p[15]) + "" + string;
        this.updates.put(s, data);
    }
    
    @Override
    public void logEvent(final String key, final String name, final Object... args) {
        // Arguments must pass the serializable check before they go into the bundle through
        // putSerializable.
        ArgsCheck.requireSerializable(args);
        final Bundle bundle = new Bundle();
        bundle.putString(ProcessHub.p[12], key);
        bundle.putString(ProcessHub.p[9], name);
        // Packs the key, name, a long of 0, this process's id and the args into a what=3 update,
        // and sends it to every live client except this process.
        bundle.putLong(ProcessHub.p[8], 0L);
        bundle.putInt(ProcessHub.p[10], this.selfId);
        bundle.putSerializable(ProcessHub.p[11], args);
        final Message update = Message.obtain();
        update.what = 3;
        update.setData(bundle);
        this.sendMessage(update, false);
    }
    
    final void updateFromMessage(final Message message) {
        final Message reply = Message.obtain();
        final int arg1 = message.arg1;
        reply.what = 5;
        // Grants the role with what=4 when it is free or already held by the asking client in
        // arg1, and refuses with what=5 otherwise; for example, ownerId 0 and client 42 asking
        // gives owner 42 and reply 4, and a later request from client 57 gets reply 5.
        if (this.ownerId == arg1 || this.ownerId == 0) {
            reply.what = 4;
            this.ownerId = arg1;
        }
        this.sendTo(message.replyTo, reply, arg1);
    }
    
    final void releaseMessage(final Message message) {
        // The role is freed only when the releasing client actually holds it; a release from any
        // other client is ignored.
        if (this.ownerId == message.arg1) {
            this.ownerId = 0;
        }
    }
    
    final void reset() {
        final int flag = MethodTarget.flowMode;
        // Only the first call sends pauses: it sets allPaused and sends each known client its own
        // copy of what=6 without pruning first. Later calls return at once.
        if (!this.allPaused) {
            this.allPaused = true;
            final Message paused = Message.obtain();
            paused.what = 6;
            final Iterator<Map.Entry<Integer, Messenger>> iterator = this.clients.entrySet().iterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                final Map.Entry<Integer, Messenger> entry = iterator.next();
                this.sendTo(entry.getValue(), Message.obtain(paused), entry.getKey().intValue());
            } while (flag == 0);
        }
    }
    
    private void pruneDeadClients() {
        final int flag = MethodTarget.flowMode;
        // Drops every client whose id is not among the running process ids, from both clientIds
        // and clients, so client ids must be process ids for clients to stay registered.
        final Set runningIds = ActivityFilter.getRunningPids(this.context);
        final Iterator<Integer> iterator = this.clientIds.iterator();
        while (iterator.hasNext()) {
            final Integer clientId = iterator.next();
            if (!runningIds.contains(clientId)) {
                iterator.remove();
                this.clients.remove(clientId);
            }
            if (flag != 0) {
                break;
            }
        }
    }
    
    private boolean isOnlySender(final int clientId, final String key) {
        // True only when exactly one process has sent this key and it is clientId; for example,
        // with senders {7}, client 7 gives true and client 9 false, and with senders {7, 9} both
        // give false.
        return this.sendersOf(key).size() == 1 && this.sendersOf(key).contains(clientId);
    }
    
    @Override
    public void recordValue(final String key, final long value) {
        final int flag = MethodTarget.flowMode;
        // Sends the key and value as what=2 to every live client except this process and the key's
        // sole sender, then clears the key's senders. For example, with self 5, clients {5, 7, 9}
        // and senders {7}, only 9 receives it; with senders {7, 9}, both 7 and 9 do.
        this.pruneDeadClients();
        final Bundle bundle = new Bundle();
        bundle.putString(ProcessHub.p[17], key);
        bundle.putLong(ProcessHub.p[18], value);
        final Message update = Message.obtain();
        update.what = 2;
        update.setData(bundle);
        for (final Map.Entry<Integer, Messenger> entry : this.clients.entrySet()) {
            if (entry.getKey().equals(this.selfId) && flag == 0 || this.isOnlySender(entry.getKey().intValue(), key) && flag == 0) {
                continue;
            }
            this.sendTo(entry.getValue(), Message.obtain(update), entry.getKey().intValue());
            if (flag != 0) {
                break;
            }
        }
        // Clearing resets both the mismatch report and the sole-sender skip for this key's next
        // round of calls.
        this.sendersOf(key).clear();
    }
}
