package com.renvobex.android.entity;

/**
 * The data of Login/register; RegisterActivity reads only the code and message around it.
 */
public class RegisterEntity {
}
