/*
 * Holds the permission name string the app declares.
 */
package com.mimevio.app;

/**
 * 方便使用R类做的一个映射
 *
 */

public final class Manifest {

	public static final class permission {
	    /**
	     * Permission Name:个推
	     * Permission Description:个推拥有控制访问个推服务的权限
	     */
	    public static final String GetuiService = "getui.permission.GetuiService";
	}

}
