/*
 * Holds a long address in peer and bases equality and hashing only on it, so instances with equal
 * addresses compare equal.
 */
package com.LansaLix.core.luajava;

/**
 * 此类的实例表示的是 c里的一个指针,也就是说如果想处理c里的一处内存,使用此类
 *
 */
public class CPtr {

	/**
	 * 用于保存c里面指针的地址.
	 */
	private long peer;

	/**
	 * 判断此指针是否相等.仅当c地址内装是同一个指针时才会为true.
	 */
	public boolean equals(final Object other) {
		if (other == null)
			return false;
		if (other == this) // 如果是同一个对象
			return true;
		final Class<?> c = other.getClass();
		// The exact class is compared, so a subclass instance never equals a CPtr, even with the
		// same peer.
		if (CPtr.class == c) // 同一个类
			return peer == ((CPtr) other).peer;
		return false;
	}

	/**
	 * 与equals一致: 同一个指针的哈希值相同.
	 */
	public int hashCode() {
		return Long.hashCode(peer);
	}
	
	protected long getPeer(){
		return peer;
	}
	
	
	CPtr() {
		
	}
	
	

}
