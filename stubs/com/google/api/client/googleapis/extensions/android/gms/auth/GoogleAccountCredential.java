/*
 * Stand-in for the Google API client library used by the YouTube Data API v3 client
 * (transport, JSON factory, OAuth2 account credential, back-off). Nothing here talks to Google.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The library credential fetches an OAuth2 token for the selected account on requests; this stub
 * only stores the account, scopes and back-off.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {
    private final Context context;
    private final List<String> scopes;
    private Account selectedAccount;
    private BackOff backOff;

    private GoogleAccountCredential(Context context, Collection<String> scopes) {
        this.context = context;
        this.scopes = new ArrayList<>(scopes);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, scopes);
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        this.backOff = backOff;
        return this;
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        this.selectedAccount = account;
        return this;
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public Context getContext() {
        return context;
    }
}
