/*
 * Client-side binder proxy that asks a remote service for an Account: getAccount sends an empty
 * request carrying the interface token, runs transaction code 2 on the wrapped binder, and reads
 * the Account from the reply; asBinder returns that same binder.
 */
package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AccountAccessorProxy implements AccountAccessor, IInterface {
    public final IBinder binder;

    public AccountAccessorProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final Account getAccount() throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        // The service checks this token against its own descriptor before it handles the call.
        parcelObtain.writeInterfaceToken("com.google.android.gms.common.internal.IAccountAccessor");
        Parcel parcelObtain2 = Parcel.obtain();
        try {
            // Flag 0 makes this a blocking two-way call, so the reply parcel is filled when
            // transact returns.
            this.binder.transact(2, parcelObtain, parcelObtain2, 0);
            parcelObtain2.readException();
        } catch (RuntimeException e) {
            // The reply is recycled only on this failure path here; on success it still has to be
            // read below before it is recycled.
            parcelObtain2.recycle();
            throw e;
        } finally {
            parcelObtain.recycle();
        }
        // The reply is read after the try block, once readException has passed.
        Account account = (Account) ParcelUtils.readParcelable(parcelObtain2, Account.CREATOR);
        parcelObtain2.recycle();
        return account;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
