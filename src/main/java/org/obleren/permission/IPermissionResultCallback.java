/*
 * The binder contract that carries a permission result back to the requester. Stub is the
 * receiving side: onTransact reads the interface token and a string array, then calls
 * onPermissionsGranted or onPermissionsDenied. Proxy is the sending side and writes the same token
 * and array in the same order. asInterface returns the local object when the binder lives in this
 * process, and a Proxy otherwise.
 */
package org.obleren.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The caller's side of a permission request made through PermissionService (AIDL, written out). */
public interface IPermissionResultCallback extends IInterface {

    void onPermissionsGranted(String[] permissions) throws RemoteException;

    void onPermissionsDenied(String[] permissions) throws RemoteException;

    abstract class Stub extends Binder implements IPermissionResultCallback {
        /**
         * Both sides must use this exact string, since enforceInterface rejects any parcel whose
         * token differs.
         */
        static final String DESCRIPTOR = "org.obleren.permission.IPermissionResultCallback";
        static final int TRANSACTION_GRANTED = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The two codes differ only in which method runs; the payload is the same array of
         * permission names.
         */
        static final int TRANSACTION_DENIED = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPermissionResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls go straight to it without
            // parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPermissionResultCallback) {
                return (IPermissionResultCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Both codes share the decode step; the code only picks which method receives the
            // array.
            if (code == TRANSACTION_GRANTED || code == TRANSACTION_DENIED) {
                data.enforceInterface(DESCRIPTOR);
                String[] permissions = data.createStringArray();
                if (code == TRANSACTION_GRANTED) {
                    onPermissionsGranted(permissions);
                } else {
                    onPermissionsDenied(permissions);
                }
                // Writing no exception lets the Proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
            // Answers the framework's descriptor query for this binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPermissionResultCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPermissionsGranted(String[] permissions) throws RemoteException {
                send(TRANSACTION_GRANTED, permissions);
            }

            @Override
            public void onPermissionsDenied(String[] permissions) throws RemoteException {
                send(TRANSACTION_DENIED, permissions);
            }

            private void send(int code, String[] permissions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(permissions);
                    // Flags 0 make the call synchronous: the caller blocks until the other side's
                    // onTransact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows on this side any exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
