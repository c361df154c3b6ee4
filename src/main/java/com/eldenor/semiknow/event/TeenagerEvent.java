package com.eldenor.semiknow.event;

/**
 * 青少年模式：当前允许使用，关闭时间锁页面
 */
public class TeenagerEvent {
}
