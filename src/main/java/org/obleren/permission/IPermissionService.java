/*
 * The binder contract through which another process registers a result callback under a request
 * id, asks for permissions under that id, and removes its callback. Stub.onTransact decodes each
 * call in the order Proxy wrote it: token, then a long id, then a binder or a string array.
 * Binders arriving here are wrapped with IPermissionResultCallback.Stub.asInterface, so the
 * service can answer through them across processes. The three calls are plain numbered
 * transactions, so a callback should be registered with its id before the matching request is
 * sent.
 */
package org.obleren.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** PermissionService's binder interface for requests from other processes (AIDL, written out). */
public interface IPermissionService extends IInterface {

    void registerCallback(long requestId, IPermissionResultCallback callback) throws RemoteException;

    void requestPermissions(long requestId, String[] permissions) throws RemoteException;

    void removeCallback(IPermissionResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPermissionService {
        static final String DESCRIPTOR = "org.obleren.permission.IPermissionService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION; Proxy and Stub must agree on each number.
         */
        static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_REQUEST = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_REMOVE = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPermissionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder gives back the Stub itself, skipping parcels entirely.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPermissionService) {
                return (IPermissionService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_REGISTER:
                    data.enforceInterface(DESCRIPTOR);
                    // The id is read first because Proxy.registerCallback writes it before the
                    // binder.
                    long id = data.readLong();
                    // A null binder written by Proxy reaches registerCallback as null, since
                    // asInterface returns null for it.
                    registerCallback(id, IPermissionResultCallback.Stub.asInterface(data.readStrongBinder()));
                    // break, not return, so the three calls share the writeNoException below.
                    break;
                case TRANSACTION_REQUEST:
                    data.enforceInterface(DESCRIPTOR);
                    long requestId = data.readLong();
                    requestPermissions(requestId, data.createStringArray());
                    break;
                case TRANSACTION_REMOVE:
                    data.enforceInterface(DESCRIPTOR);
                    // removeCallback gets a fresh Proxy for the same remote binder, so matching an
                    // earlier registration cannot rely on object identity.
                    removeCallback(IPermissionResultCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPermissionService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(long requestId, IPermissionResultCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeLong(requestId);
                // A null callback is sent as a null binder rather than throwing here.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                send(TRANSACTION_REGISTER, data);
            }

            @Override
            public void requestPermissions(long requestId, String[] permissions) throws RemoteException {
                Parcel data = start();
                data.writeLong(requestId);
                data.writeStringArray(permissions);
                send(TRANSACTION_REQUEST, data);
            }

            @Override
            public void removeCallback(IPermissionResultCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                send(TRANSACTION_REMOVE, data);
            }

            /**
             * Every call starts with the interface token, which Stub checks with enforceInterface.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Recycles data as well as reply, so callers must not touch the data parcel after
             * sending; the synchronous transact blocks until the service's onTransact returns, and
             * readException rethrows any error it wrote.
             */
            private void send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
