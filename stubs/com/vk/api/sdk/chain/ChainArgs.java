package com.vk.api.sdk.chain;

/** Stands in for the maker's API SDK (com.vk.api.sdk.chain): the arguments one run of a call chain carries. */
public class ChainArgs {
}
