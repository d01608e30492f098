/*
 * Defines a Binder interface through which a client asks a bound service to send a packet and to
 * start or stop its thread. Stub.asInterface hands back the service object itself when it lives in
 * the same process, and otherwise a Proxy that writes each call into a Parcel under a transaction
 * code. Stub.onTransact reads the Parcel fields back in the same order and dispatches to the real
 * implementation. A process-wide fallback implementation can be installed once and is used by
 * proxies when a transaction reports it was not handled.
 */
package pririmex.ElbisSubway;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISocketAidl extends IInterface {
    /**
     * ListViewSearch passes as strRecv the broadcast action its own receiver listens on.
     */
    void DataSend(SendPacket sPacket,String strRecv) throws RemoteException;

    void StartThread() throws RemoteException;

    void StopThread() throws RemoteException;

    /**
     * Does nothing on every call; its asBinder returns null.
     */
    class Default implements ISocketAidl {
        @Override
        public void DataSend(SendPacket sPacket, String strRecv) throws RemoteException {
        }

        @Override
        public void StartThread() throws RemoteException {
        }

        @Override
        public void StopThread() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ISocketAidl {
        /**
         * Written as the interface token by the proxy and checked by enforceInterface in
         * onTransact, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "pririmex.ElbisSubway.ISocketAidl";

        /**
         * Both Proxy and onTransact use these constants, so a call is dispatched by its code and
         * not by method name.
         */
        static final int TRANSACTION_DataSend = (Binder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_StartThread = (Binder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_StopThread = (Binder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it finds it inside
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null yields null; a binder from the same process yields the object itself, so calls skip
         * parceling; any other binder is wrapped in a new Proxy.
         */
        public static ISocketAidl asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISocketAidl))) {
                return ((ISocketAidl) iin);
            }
            return new ISocketAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A second call after a non-null impl was stored throws; a null impl stores nothing and
         * returns false.
         */
        public static boolean setDefaultImpl(ISocketAidl impl) {
            if (ISocketAidl.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ISocketAidl.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISocketAidl getDefaultImpl() {
            return ISocketAidl.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_DataSend: {
                    data.enforceInterface(DESCRIPTOR);
                    SendPacket _arg0;
                    // A leading int of 1 means a packet follows and 0 means the packet was null.
                    if ((0 != data.readInt())) {
                        _arg0 = SendPacket.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _arg1;
                    _arg1 = data.readString();
                    this.DataSend(_arg0, _arg1);
                    // Marks success so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_StartThread: {
                    data.enforceInterface(DESCRIPTOR);
                    this.StartThread();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_StopThread: {
                    data.enforceInterface(DESCRIPTOR);
                    this.StopThread();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISocketAidl {
            /**
             * Static, so it is shared by all proxies; it is set only through Stub.setDefaultImpl.
             */
            public static ISocketAidl sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void DataSend(SendPacket sPacket, String strRecv) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, including when
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag and then the packet, matching the read order in
                    // onTransact.
                    if ((sPacket != null)) {
                        data.writeInt(1);
                        sPacket.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(strRecv);
                    // Flag 0 makes this a two-way call that waits for the reply Parcel.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_DataSend, data, reply, 0);
                    // When the remote side reports the code unhandled and a fallback exists, the
                    // call goes to the fallback instead.
                    if (!_status && ISocketAidl.Stub.getDefaultImpl() != null) {
                        ISocketAidl.Stub.getDefaultImpl().DataSend(sPacket, strRecv);
                        return;
                    }
                    // Rethrows in this process an exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void StartThread() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_StartThread, data, reply, 0);
                    if (!_status && ISocketAidl.Stub.getDefaultImpl() != null) {
                        ISocketAidl.Stub.getDefaultImpl().StartThread();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void StopThread() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_StopThread, data, reply, 0);
                    if (!_status && ISocketAidl.Stub.getDefaultImpl() != null) {
                        ISocketAidl.Stub.getDefaultImpl().StopThread();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
