/*
 * Buffers push and local notification callbacks until the application registers its handlers, then
 * replays them in arrival order. Each wrapper queues an event when no handler is set and rewrites
 * the whole queue to an encrypted file, so events raised before the handler exists survive a
 * restart. Its constructor reloads that file and deletes it, and setDelegate drains the queue into
 * the new handler and deletes the file again. A static single-notification wrapper backs the
 * public setDelegate/getDelegate pair. The push token is read lazily from an encrypted file and
 * cached, and the permission wrapper holds one pending grant result for a late listener.
 */
package games.my.mrgs.notifications;

import android.util.Log;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Обработчик уведомлений.
 */
public final class MRGSPushNotificationHandler {
    private static final String TAG = "[" + MRGSPushNotificationHandler.class.getSimpleName() + "] ";

    /**
     * Обработчик событий уведомлений.
     */
    public interface MRGSPushNotificationDelegate {
        /**
         * Обработчик нажатия на уведомление в трее.
         *
         * @param idNotify - идентификатор уведомления
         * @param title    - заголовок
         * @param msg      - сообщение
         * @param payload  - json с информацией от разработчика
         * @param isLocal  - нажатие на локальное уведомление.
         */
        void clickOnNotification(int idNotify, String title, String msg, MRGSMap payload, boolean isLocal);

        /**
         * Обработчик получения уведомления.
         *
         * @param idNotify - идентификатор уведомления
         * @param title    - заголовок
         * @param msg      - сообщение
         * @param payload  - json c информацией от разработчика
         * @param isLocal  - признак локального уведомления
         */
        void receivedNotification(int idNotify, String title, String msg, MRGSMap payload, boolean isLocal);
    }

    /**
     * Обработчик нажатия на группу уведомлений. Актуально, например, когда больше одного уведомления объединяется
     * в хедер по идентификатору группы.
     */
    public interface MRGSPushNotificationGroupDelegate {
        void clickOnNotificationGroup(final int groupId, final List<Integer> notifyIds,
                                      final List<MRGSMap> notifyPayloads, final boolean isLocal);
    }

    /**
     * Обработчик для решения показывать уведомление при запросе в централ уведомлений.
     * Если по каким-то причинам уведомление является не актуальным (игрок был активен в последние N минут и т.п.),
     * при помощи этого обработчика можно от него отказаться.
     */
    @SuppressWarnings({"WeakerAccess", "unused"}) // Public api
    public interface OnShouldShowNotificationListener {
        /**
         * Обработчик принятия решения показывать или не показывать данное уведомление.
         * @param notification Уведомление, по которому происходит вызов обработчика
         * @param defaultValue Значение по умолчанию
         * @return True если следует показать уведомление и false если уведомление нужно скрыть.
         */
        boolean onShouldShowNotification(MRGSPushNotification notification, boolean defaultValue);
    }

    /**
     * Фасад обработчиков уведомлений. При получении уведомлений проверяем, установлен ли обработчик.
     * Если обработчик не установлен, то сохраняем локально и посылаем позже.
     */
    public static class MRGSPushNotificationDelegateWrappter implements MRGSPushNotificationDelegate {
        /**
         * Отложенное уведомление, ожидающее установки обработчика.
         */
        private static class PendingNotify implements Serializable {
            /**
             * Selects which delegate method a replay calls; enum constants are serialized by name,
             * so renaming one makes previously saved queues fail to load.
             */
            enum METHOD {
                CLICK_NOTIFICATION,
                RECEIVED_NOTIFICATION
            }

            /**
             * No serialVersionUID is declared, so Java derives one from the class shape; adding,
             * removing or retyping a field makes older saved files fail to deserialize, and
             * loadList then returns null so the queue starts empty.
             */
            final int _idNotify;
            final String _title;
            final String _msg;
            /**
             * May be null; it is serialized with the rest of the record, so a payload map that
             * isn't serializable makes saveList fail and log instead of writing the file.
             */
            @Nullable
            final MRGSMap _developerPayload;
            final boolean _isLocal;
            final METHOD _method;

            PendingNotify(int idNotify, String title, String msg, @Nullable MRGSMap developerPayload,
                          boolean isLocal, METHOD method) {
                _idNotify = idNotify;
                _title = title;
                _msg = msg;
                _isLocal = isLocal;
                _method = method;
                _developerPayload = developerPayload;
            }
        }

        /**
         * Appended to the constructor's type prefix: the static instance built with "Push" uses
         * "PushpendingNotifications.buf" under the writable app path.
         */
        private static final String NOTIFICATIONS_FILE_SUFFIX = "pendingNotifications.buf";

        @Nullable
        private MRGSPushNotificationDelegate _exDelegate;
        private final String _notificationsFile;
        /**
         * Collections.synchronizedList makes single adds from different threads mutually
         * exclusive; iteration still needs the explicit lock taken in setDelegate.
         */
        private final List<PendingNotify> _pendingNotify;

        /**
         * The type string prefixes the file name, so wrappers built with different types keep
         * separate queues and files.
         */
        public MRGSPushNotificationDelegateWrappter(String type) {
            _notificationsFile = type + NOTIFICATIONS_FILE_SUFFIX;
            _pendingNotify = Collections.synchronizedList(new ArrayList<PendingNotify>());

            // Recovers events queued before the last process exit; a null result (no file, failed
            // decode, unreadable data) leaves the queue empty.
            List<PendingNotify> tmpNotifications = loadList(_notificationsFile);
            if (tmpNotifications != null) {
                _pendingNotify.addAll(tmpNotifications);
                MRGSLog.d("PushNotifications addAll size: " + _pendingNotify.size());
            }
            // The file is deleted right after loading, so reloaded events live only in memory
            // until the next queued event rewrites the whole list or setDelegate delivers them.
            resetPendingNotifications(_notificationsFile);
        }

        /**
         * Установить расширенный интерйейс.
         * @param delegate Обработчик уведомлений
         */
        public void setDelegate(MRGSPushNotificationDelegate delegate) {
            MRGSLog.d("PushNotifications setDelegateEx " + delegate);
            // Passing null detaches the handler; later events are then queued and persisted again.
            _exDelegate = delegate;

            if (_exDelegate != null && !_pendingNotify.isEmpty()) {
                MRGSLog.d(String.format("PushNotifications setDelegateEx has %d pending notifications. Sending to delegate ",
                                        _pendingNotify.size()));

                // Iterating a synchronized list requires holding its lock; holding it also blocks
                // concurrent adds, so no event can be appended mid-loop or be wiped by the clear()
                // below without being delivered.
                synchronized (_pendingNotify) {
                    for (PendingNotify pn : _pendingNotify) {
                        switch (pn._method) {
                            case CLICK_NOTIFICATION:
                                MRGSLog.d("PushNotifications ex notify click");
                                _exDelegate.clickOnNotification(pn._idNotify, pn._title, pn._msg,
                                                                pn._developerPayload, pn._isLocal);
                                // Replayed clicks notify the service as the live path does;
                                // replayed receives do not.
                                notifyOfClickOnNotification(pn._developerPayload);
                                break;

                            case RECEIVED_NOTIFICATION:
                                MRGSLog.d("PushNotifications ex notify receive");
                                _exDelegate.receivedNotification(pn._idNotify, pn._title, pn._msg,
                                                                 pn._developerPayload, pn._isLocal);
                                break;
                        }
                    }

                    // Cleared inside the lock so each replayed entry is removed exactly once; the
                    // file is then deleted because every entry it held has been delivered.
                    _pendingNotify.clear();
                }

                resetPendingNotifications(_notificationsFile);
            }
        }

        @Override
        public void clickOnNotification(int idNotify, String title, String msg, MRGSMap developerPayload, boolean isLocal) {
            // The metric is recorded when the click arrives, whether it is delivered now or
            // queued, and replay in setDelegate does not record it again.
            MRGSMetrics.addMetric(-7, 1, 0, idNotify);
            if (_exDelegate == null) {
                MRGSLog.d("PushNotifications clickOnNotificationGroup store");
                _pendingNotify.add(new PendingNotify(idNotify, title, msg, developerPayload, isLocal,
                                                     PendingNotify.METHOD.CLICK_NOTIFICATION));
                // The whole queue, not only the new entry, is serialized and written on every
                // queued event.
                saveList(_pendingNotify, _notificationsFile);
            }

            if (_exDelegate != null) {
                MRGSLog.d("PushNotifications clickOnNotificationGroup to extended delegate");
                _exDelegate.clickOnNotification(idNotify, title, msg, developerPayload, isLocal);
                // A queued click reaches the service when it is replayed.
                notifyOfClickOnNotification(developerPayload);
            }
        }

        @Override
        public void receivedNotification(int idNotify, String title, String msg, MRGSMap developerPayload, boolean isLocal) {
            if (_exDelegate == null) {
                MRGSLog.d("PushNotifications receivedNotification store");
                _pendingNotify.add(new PendingNotify(idNotify, title, msg, developerPayload, isLocal,
                                                     PendingNotify.METHOD.RECEIVED_NOTIFICATION));
                saveList(_pendingNotify, _notificationsFile);
            }

            if (_exDelegate != null) {
                MRGSLog.d("PushNotifications receivedNotification to extended delegate");
                _exDelegate.receivedNotification(idNotify, title, msg, developerPayload, isLocal);
            }
        }

        /**
         * Requires MRGService.getInstance() to be an MRGServiceImpl, since the cast throws
         * ClassCastException otherwise.
         */
        private void notifyOfClickOnNotification(@Nullable MRGSMap notificationData) {
            ((MRGServiceImpl) MRGService.getInstance()).onNotificationClicked(notificationData);
        }
    }

    /**
     * Applies the same queue-then-replay scheme to clicks on grouped notifications; since the only
     * event is a click, no method tag is stored, and the queue is a plain LinkedList without
     * locking.
     */
    public static class MRGSPushNotificationGroupDelegateWrapper implements MRGSPushNotificationGroupDelegate {
        private static class PendingNotification implements Serializable {
            final int _groupId;
            /**
             * The id and payload lists are kept as the references the caller passed in, and are
             * serialized from those lists at each save.
             */
            final List<Integer> _notificationIds;
            final List<MRGSMap> _developerPayload;
            final boolean _isLocal;

            public PendingNotification(final int groupId, final List<Integer> notificationIds,
                                       final List<MRGSMap> developerPayload, final boolean isLocal) {
                _groupId = groupId;
                _notificationIds = notificationIds;
                _isLocal = isLocal;
                _developerPayload = developerPayload;
            }
        }

        private final static String NOTIFICATIONS_FILE_SUFFIX = "pendingGroupNotifications.buf";

        private final LinkedList<PendingNotification> _pendingNotifications;
        private final String _notificationsFile;

        @Nullable
        private MRGSPushNotificationGroupDelegate _exDelegate;

        public MRGSPushNotificationGroupDelegateWrapper(String type) {
            _notificationsFile = type + NOTIFICATIONS_FILE_SUFFIX;
            _pendingNotifications = new LinkedList<PendingNotification>();

            // Same reload-then-delete sequence as the single-notification wrapper: the file from
            // an earlier run is read back and removed immediately.
            List<PendingNotification> tmpNotifications = loadList(_notificationsFile);
            if (tmpNotifications != null) {
                _pendingNotifications.addAll(tmpNotifications);
            }

            resetPendingNotifications(_notificationsFile);
        }

        @Override
        public void clickOnNotificationGroup(int groupId, List<Integer> notificationIds,
                                             List<MRGSMap> payload, boolean isLocal) {
            if (_exDelegate == null) {
                MRGSLog.d("MRGSPushNotificationGroupDelegateWrapper clickOnNotificationGroup store pending notification");
                _pendingNotifications.add(new PendingNotification(groupId, notificationIds, payload, isLocal));
                // Persisting the full queue means a restart before setDelegate still delivers the
                // click through the constructor's reload.
                saveList(_pendingNotifications, _notificationsFile);
            }

            if (_exDelegate != null) {
                MRGSLog.d("MRGSPushNotificationGroupDelegateWrapper clickOnNotificationGroup to extended delegate");
                _exDelegate.clickOnNotificationGroup(groupId, notificationIds, payload, isLocal);
            }
        }

        public void setDelegate(MRGSPushNotificationGroupDelegate delegate) {
            MRGSLog.d("MRGSPushNotificationGroupDelegateWrapper setDelegate " + delegate);
            _exDelegate = delegate;

            if (_exDelegate != null && !_pendingNotifications.isEmpty()) {
                MRGSLog.d(String.format("MRGSPushNotificationGroupDelegateWrapper setDelegate has %d pending notifications. Sending to delegate ",
                                        _pendingNotifications.size()));

                // Replays in click order with the same arguments the delegate would have received
                // live.
                for (PendingNotification pn : _pendingNotifications) {
                    _exDelegate.clickOnNotificationGroup(pn._groupId, pn._notificationIds, pn._developerPayload, pn._isLocal);
                }

                _pendingNotifications.clear();

                resetPendingNotifications(_notificationsFile);
            }
        }
    }

    /**
     * Built during class initialization, so the first use of this class reads and deletes
     * PushpendingNotifications.buf.
     */
    private static MRGSPushNotificationDelegateWrappter _delegate = new MRGSPushNotificationDelegateWrappter("Push");
    /**
     * Empty means not loaded yet; getToken keeps rereading the file until it gets a non-empty
     * value.
     */
    private static String token = "";

    /**
     * Установить расширенный интерйейс.
     *
     * @param delegate Обработчик уведомлений
     */
    public static void setDelegate(MRGSPushNotificationDelegate delegate) {
        _delegate.setDelegate(delegate);
    }

    /**
     * Получить расширенный интерйейс.
     *
     * @return Обёртка над обработчиком уведомлений.
     */
    public static MRGSPushNotificationDelegate getDelegate() {
        // Returns the wrapper, not the application's handler, so callbacks sent through it are
        // queued while no handler is set.
        return _delegate;
    }

    static String getTokenPath() {
        // The file name is appended directly to the pasteboard path with no separator added.
        return MRGSFileManager.getPastboardPath() + "token.dat";
    }

    static String readToken() {
        byte[] encryptData = MRGSFileManager.readFile(getTokenPath());
        if (encryptData == null) {
            return "";
        }

        // Decoded with a key from MRGSDefine that differs from the one used for pending queues;
        // the result is read in the platform default charset, and a null decode yields an empty
        // string just like a missing file.
        byte[] tokenData = MRGS.decode(encryptData,
                                       MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
        if (tokenData == null) {
            return "";
        }

        return new String(tokenData, Charset.defaultCharset());
    }

    /**
     * Serialization errors, such as a NotSerializableException from a payload, are caught and
     * logged before writeFile runs, so whatever file existed before is left as it was.
     */
    private static <T> void saveList(List<T> pendingNotifications, String fileName) {
        MRGSLog.d("PushNotifications save size: " + pendingNotifications.size());

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(pendingNotifications);
            byte[] encryptData = MRGS.encode(byteOut.toByteArray(),
                                             MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
            MRGSFileManager.writeFile(encryptData, MRGSFileManager.getWritableAppPath() + fileName);
        } catch (IOException e) {
            MRGSLog.error(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> loadList(String fileName) {
        MRGSLog.d("PushNotifications load: " + fileName);
        // Returns null for a missing file, a null decode or any exception while deserializing; the
        // cast checks only that the object is a List, so element types are unverified and a wrong
        // type would surface later where elements are used.
        byte[] data = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + fileName);
        if (data != null) {
            byte[] decryptData = MRGS.decode(data, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
            if (decryptData != null) {
                try {
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(decryptData);
                    ObjectInputStream in = new ObjectInputStream(byteIn);
                    Object obj = in.readObject();
                    return (List<T>) obj;
                } catch (Exception e) {
                    Log.e("MRGService", e.getMessage(), e);
                    return null;
                }
            }
        }
        return null;
    }

    private static void resetPendingNotifications(String fileName) {
        MRGSLog.d("PushNotifications reset store");
        // Deleting instead of writing an empty list means the next load finds no file and returns
        // null.
        MRGSFileManager.deleteFile(MRGSFileManager.getWritableAppPath() + fileName);
    }

    public static String getToken() {
        // The token is cached in the static field after the first non-empty read; an empty read is
        // not cached, so each call retries the file.
        if (MRGSStringUtils.isEmpty(token)) {
            token = readToken();
        }
        return token;
    }

    /**
     * Holds a permission result that arrives before a listener is set and delivers it when the
     * listener is registered.
     */
    public static class MRGSNotificationPermissionListenerWrapper implements MRGSNotificationPermissionListener {
        @Nullable
        private MRGSNotificationPermissionListener exListener;

        /**
         * Null means no undelivered result; only the latest is kept, since a second result before
         * setListener overwrites the first.
         */
        @Nullable
        private Boolean isGranted;

        public void setListener(MRGSNotificationPermissionListener listener) {
            MRGSLog.d("PushNotificationCenterAuthorization set listener: " + listener);
            this.exListener = listener;
            if (this.exListener != null && this.isGranted != null) {
                this.exListener.onGrandNotificationsResult(this.isGranted);
                // Cleared after delivery so replacing the listener later does not deliver the same
                // result twice.
                this.isGranted = null;
            }
        }

        @Override
        public void onGrandNotificationsResult(boolean isGranted) {
            if (this.exListener == null) {
                this.isGranted = isGranted;
            } else {
                // With a listener set, results pass straight through and nothing is stored.
                this.exListener.onGrandNotificationsResult(isGranted);
            }
        }
    }
}
