/*
 * Checks whether a user id is one of the two system accounts by delegating to Doctor.isSystem.
 */
package com.alnedex.pd.entity;

/**
 * 网页里提到的用户：判断是不是小帮 (系统账号)
 */
public class UserEntity {

    public static boolean isXiaoBang(long userId) {
        return Doctor.isSystem(userId);
    }
}
