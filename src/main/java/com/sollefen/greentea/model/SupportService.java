package com.sollefen.greentea.model;

public class SupportService {
}
