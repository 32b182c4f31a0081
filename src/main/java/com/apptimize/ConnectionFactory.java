package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface ConnectionFactory
{
    HttpTask openRequest(final URI uri, final ResponseHandler handler, final List<Pair<String, String>> headers);
}
