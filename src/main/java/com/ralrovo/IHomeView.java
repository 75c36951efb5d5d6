/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.ralrovo;

public interface IHomeView
{
}
