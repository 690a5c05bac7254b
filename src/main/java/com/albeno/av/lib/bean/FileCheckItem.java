package com.albeno.av.lib.bean;

public final class FileCheckItem extends CheckItem{
}
