package com.belraria.automation.common;

/**
 * Linux commands in Palm Operating Systems
 */
public interface ShCommands
{
	/**
	 * Used to issue a luna-call method
	 * PARAMETER ex: -n 1 palm://com.belraria.applicationManager/helloWorld '{"id":"com.belraria.app.email", "params":{"any":["thing","you","want"]}}'
	 * which will invoke the following with a given action, id and params array.
	 * onInvoke: function(action, id, params) {}
	 * -n number, integer
	 */
	String LUNA_SEND = "/usr/bin/luna-send";
	/**
	 * Used to compress a file using gzip
	 * <br>PARAMETER: -c <package> dump the uncompressed contents of a package to stdout
	 */
	String BIN_GZIP = "/bin/gzip";
	/**
	 * Used to process archive(tar files)
	 * <br>PARAMETER: -x -c -z -f -v
	 */
	String BIN_TAR = "/bin/tar";
	/**
	 * Usd to copy files and directories
	 */
	String BIN_CP = "/bin/cp";
	/**
	 * Used to make directories
	 */
	String BIN_MKDIR = "/bin/mkdir";
	/**
	 * Used to remove files and directories
	 */
	String BIN_RM = "/bin/rm";
	/**
	 * Used to start upstart jobs
	 * <br> EXAMPLE: start com.belraria.app.email
	 */
	String START = "/sbin/start";
	/**
	 * Used to stop upstart jobs
	 * <br> EXAMPLE: stop com.belraria.app.email
	 */
	String STOP = "/sbin/stop";
	/**
	 * Used to list files/directories
	 */
	String BIN_LS = "/bin/ls";
	/**
	 * Used to create empty files or to update the access and modification
	 * times of a file or directory
	 */
	String BIN_TOUCH = "/bin/touch";
	/**
	 * Used to list active processes
	 * <br> PARAMETER: -A 
	 */
	String BIN_PS = "/bin/ps";
	/**
	 * Used to dynamically display system resources
	 */
	String BIN_TOP = "/usr/bin/top";
	/**
	 * Kill an application by name
	 */
	String KILL_ALL = "/usr/bin/killall";
	
	
	
	
	/**
	 * Modify file permissions
	 */
	String BIN_CHMOD = "/bin/chmod";
	/**
	 * Mount the rootfs read/write (redbend mounts rootfs read only)
	 */
	String ROOTFS_OPEN = "/usr/sbin/rootfs_open";
	
	/*
	 * Utility used to download a file from the url:
	 */
	String WGET = "/usr/bin/wget";
	
	/**
	 * Reports free disk space per filesystem. All entries are absolute paths on the device, so no
	 * PATH lookup is involved.
	 */
	String BIN_DF = "/bin/df";
	
	/**
	 * Prints file contents to stdout.
	 */
	String BIN_CAT = "/bin/cat";
	
	/**
	 * Package manager for installing, removing and listing packages.
	 */
	String IPKG = "/usr/bin/ipkg";
	
	/**
	 * Moves or renames files and directories.
	 */
	String BIN_MV = "/bin/mv";
}
