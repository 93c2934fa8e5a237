/*
 * Defines a Binder interface for a VPN service with three calls: isRunning, getState and stop.
 * Stub runs on the service side and maps transaction codes 1, 2 and 3 to isRunning, getState and
 * stop. Proxy runs on the client side and sends the same codes, with the same interface token,
 * through a remote IBinder. The codes and the descriptor string must match on both sides, or calls
 * reach the wrong method or fail the token check. asInterface returns the local object directly
 * when caller and service share a process, and a Proxy otherwise.
 */
package app.sshtunnel.ui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VpnControl extends IInterface {

    boolean isRunning();

    void stop();

    int getState();

    abstract class Stub extends Binder implements VpnControl {

        public Stub() {
            // Registering the descriptor here is what lets queryLocalInterface in asInterface find
            // this object in the same process.
            attachInterface(this, "id.mimelio.sshtunnelmaker.IVpnService");
        }

        public static VpnControl asInterface(IBinder binder) {
            // A null binder, such as one from a service that is not connected, yields null rather
            // than a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("id.mimelio.sshtunnelmaker.IVpnService");
            return (localInterface!=null && localInterface instanceof VpnControl)
                    ? ((VpnControl) localInterface) : new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with the same string that clients
                    // write as their interface token.
                    reply.writeString("id.mimelio.sshtunnelmaker.IVpnService");
                    return true;
                }
                case 1: {
                    // enforceInterface throws SecurityException if the caller's token is not this
                    // descriptor, so each call must begin with writeInterfaceToken.
                    data.enforceInterface("id.mimelio.sshtunnelmaker.IVpnService");
                    boolean result = isRunning();
                    reply.writeNoException();
                    // The boolean goes over the wire as an int: 1 for true, 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface("id.mimelio.sshtunnelmaker.IVpnService");
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case 3: {
                    data.enforceInterface("id.mimelio.sshtunnelmaker.IVpnService");
                    stop();
                    // No payload follows; writeNoException alone lets the Proxy's readException
                    // return normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this switch does not handle fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements VpnControl {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isRunning() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("id.mimelio.sshtunnelmaker.IVpnService");
                        // The code sent must stay in step with the case order in onTransact: 1 is
                        // isRunning, 3 is stop, 2 is getState.
                        remote.transact(1, data, reply, 0);
                        // readException rethrows any exception that the service wrote into the
                        // reply, before the result is read.
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    // The interface methods declare no checked exceptions, so RemoteException is
                    // rethrown unchecked rather than wrapped.
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void stop() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("id.mimelio.sshtunnelmaker.IVpnService");
                        remote.transact(3, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public int getState() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("id.mimelio.sshtunnelmaker.IVpnService");
                        remote.transact(2, data, reply, 0);
                        reply.readException();
                        return reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows any throwable, including checked ones, without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
