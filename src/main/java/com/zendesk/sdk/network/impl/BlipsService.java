package com.zendesk.sdk.network.impl;

import retrofit2.Call;

import unnamed.gzp;
import unnamed.had;

interface BlipsService {

    @gzp(a = "/embeddable_blip")
    Call<Void> send(@had(a = "data") String data);

}
