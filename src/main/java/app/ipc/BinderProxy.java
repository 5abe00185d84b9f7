/*
 * Client-side base for Binder proxies. A subclass builds a request with newParcelWithToken and
 * sends it through one of three transact helpers, each of which recycles the request parcel
 * whether or not the call succeeds. transactForResult hands the reply to the caller, who must
 * recycle it. transactVoid recycles the reply itself, and transactOneway sends without waiting and
 * gets no reply.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected BinderProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  protected final Parcel newParcelWithToken() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  protected final Parcel transactForResult(int transactCode, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(transactCode, data, reply, 0);
      // readException rethrows any exception the remote side wrote into the reply, so a remote
      // failure surfaces here instead of as unreadable data.
      reply.readException();
    } catch (RuntimeException | RemoteException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
    return reply;
  }

  protected final void transactVoid(int transactCode, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(transactCode, data, reply, 0);
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  protected final void transactOneway(int transactCode, Parcel data) {
    try {
      binder.transact(transactCode, data, null, IBinder.FLAG_ONEWAY);
    } catch (RemoteException e) {
      throw rethrow(e);
    } finally {
      data.recycle();
    }
  }

  /**
   * The unchecked cast to T lets a checked RemoteException leave transactOneway without being
   * declared; the RuntimeException return type exists only so callers can write throw.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
