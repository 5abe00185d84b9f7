/*
 * Server-side base for Binder services. It registers the instance under its descriptor and sends
 * incoming transactions to onTransactInternal. User call codes up to LAST_CALL_TRANSACTION must
 * carry the matching interface token, or enforceInterface throws. Higher system codes go to
 * Binder's own handling first and reach the subclass only when that handling declines them.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
  protected BinderStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (code <= LAST_CALL_TRANSACTION) {
      data.enforceInterface(getInterfaceDescriptor());
    } else {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    }
    return onTransactInternal(code, data, reply, flags);
  }

  protected abstract boolean onTransactInternal(int code, Parcel data, Parcel reply, int flags);
}
